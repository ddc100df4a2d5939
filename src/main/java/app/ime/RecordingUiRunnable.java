package app.ime;

import android.widget.TextView;

import com.galnovio.damaomaotype.GalnovioImeService;

/**
 * 录音相关的主线程任务。
 * action 0 和 1：录音仍在进行时提示已到时长上限并自动结束录音；
 * 其他值：把波形和计时显示重置为初始状态。
 */
public final class RecordingUiRunnable implements Runnable {

    public final int action;
    public final GalnovioImeService service;

    public RecordingUiRunnable(int action, GalnovioImeService service) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                if (service.isRecording) {
                    service.setStatus(service.isGuest ? "未登录单次最长 60 秒，自动结束" : "已到 2 分钟上限，自动结束");
                    service.finishRecording(true);
                }
                break;
            case 1:
                if (service.isRecording) {
                    service.setStatus(service.isGuest ? "未登录单次最长 60 秒，自动结束" : "已到 2 分钟上限，自动结束");
                    service.finishRecording(true);
                }
                break;
            default:
                TextView waveView = service.waveView;
                if (waveView != null) {
                    waveView.setText("▁▃▅▇▅▃▁▃▅▇");
                }
                TextView durationView = service.timerView;
                if (durationView != null) {
                    durationView.setText("00:00");
                }
                break;
        }
    }
}
