/*
 * Hands a fixed message to StatusRunnable kind 3 and runs it at once on the current thread, so the
 * same stale-take check and reset to idle apply.
 */
package hints;

import com.galnovio.damaomaotype.GalnovioImeService;

import runners.StatusRunnable;

/** 没有识别出内容：结束当前这一轮 take 并提示。 */
public final class ErrorRunnable implements Runnable {
    public final int takeId;
    public final GalnovioImeService service;

    public ErrorRunnable(int takeId, GalnovioImeService service) {
        this.takeId = takeId;
        this.service = service;
    }

    @Override
    public void run() {
        new StatusRunnable(takeId, service, "没有识别到内容 · 请再说一遍", 3).run();
    }
}
