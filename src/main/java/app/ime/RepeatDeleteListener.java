/*
 * Touch handler for the backspace key. It deletes through the service on press and keeps the
 * repeat task in the service's pressRunnable, so the release branch can find that same task and
 * remove it from the service's handler.
 */
package app.ime;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.galnovio.damaomaotype.GalnovioImeService;

/**
 * 退格键的触摸监听器：按住时连续删除。
 * 按下时立即删除一次，并在 400 毫秒后启动 {@link RecordingTicker}；
 * 抬起或取消时移除尚未执行的任务。
 */
public final class RepeatDeleteListener implements View.OnTouchListener {

    public final GalnovioImeService service;

    public RepeatDeleteListener(GalnovioImeService service) {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent me) {
        GalnovioImeService svc = service;
        Handler handler = svc.handler;
        int actionType = me.getActionMasked();
        if (actionType == MotionEvent.ACTION_DOWN) {
            svc.commitDeletion();
            RecordingTicker runnable = new RecordingTicker(0, svc);
            svc.pressRunnable = runnable;
            handler.postDelayed(runnable, 400L);
            // Returning true for the down event is what makes the view go on delivering the later
            // up or cancel event to this listener.
            return true;
        } else if (actionType == MotionEvent.ACTION_UP || actionType == MotionEvent.ACTION_CANCEL) {
            RecordingTicker r = svc.pressRunnable;
            if (r != null) {
                handler.removeCallbacks(r);
            }
            // Cleared so that a release without a prior press finds nothing to remove.
            svc.pressRunnable = null;
            return true;
        }
        return false;
    }
}
