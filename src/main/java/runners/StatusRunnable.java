/*
 * Closes a take on the service: it clears busy, shows the idle state, and then writes the status
 * line chosen by kind.
 */
package runners;

import app.ime.ProcessMode;
import app.ime.RecordState;

import com.galnovio.damaomaotype.GalnovioImeService;

/**
 * 结束当前这一轮 take 并显示状态：kind 2 时 arg 是模式，表示处理结果为空；kind 3 时 arg 是错误提示。
 * 不是当前 take 时什么也不做。
 */
public final class StatusRunnable implements Runnable {
    public final int takeId;
    public final GalnovioImeService service;
    public final Object arg;
    public final int kind;

    public StatusRunnable(int takeId, GalnovioImeService service, Object arg, int kind) {
        this.takeId = takeId;
        this.service = service;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A result from an earlier take, whose takeId is no longer the service's, must not reset a
        // newer take, so it stops here.
        if (takeId != service.takeId) return;
        service.busy = false;
        service.postState(RecordState.IDLE);
        if (kind == 2) {
            // Compared by identity, which is exact for an enum constant: only TRANSLATE gets the
            // translation message, while DICTATE and POLISH both get the polish one.
            service.setStatus(arg == ProcessMode.TRANSLATE ? "翻译结果为空 · 请再说一遍" : "润色结果为空 · 请再说一遍");
        } else {
            // Every kind other than 2 lands here, for example ErrorRunnable's kind 3 with its
            // message.
            service.setStatus(String.valueOf(arg));
        }
    }
}
