package app.ime;

import android.media.MediaRecorder;

import com.galnovio.damaomaotype.GalnovioImeService;

/**
 * 录音机提示监听器。
 * 录音到达设定的最长时长时，在主线程触发自动结束；其他提示忽略。
 */
public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {

    public final GalnovioImeService service;

    public RecorderInfoListener(GalnovioImeService service) {
        this.service = service;
    }

    @Override
    public final void onInfo(MediaRecorder what, int mrWhat, int extra) {
        if (mrWhat == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            GalnovioImeService svc = service;
            svc.handler.post(new RecordingUiRunnable(1, svc));
        }
    }
}
