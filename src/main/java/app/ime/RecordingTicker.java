/*
 * Runnable that posts itself again on the service's handler. Kind 0 calls commitDeletion every 50
 * ms. Any other kind refreshes the recording timer and wave every 400 ms, and stops reposting once
 * isRecording is false.
 */
package app.ime;

import android.media.MediaRecorder;
import android.widget.TextView;

import com.galnovio.damaomaotype.GalnovioImeService;

import java.util.Locale;

/** kind 为 0 时每 50ms 轮询一次；否则在录音中每 400ms 刷新计时与音量波形。 */
public final class RecordingTicker implements Runnable {
    public final int kind;
    public final GalnovioImeService service;

    public RecordingTicker(int kind, GalnovioImeService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                service.commitDeletion();
                service.handler.postDelayed(this, 50L);
                return;
            }
            default: {
                if (!service.isRecording) return;
                service.tickCount = service.tickCount + 1;
                // Elapsed whole seconds, clamped at zero; 125 shows as 02:05.
                int el = (int) ((System.currentTimeMillis() - service.startedAt) / 1000L);
                if (el < 0) {
                    el = 0;
                }
                TextView timerView = service.timerView;
                if (timerView != null) {
                    timerView.setText(String.format(Locale.US, "%02d:%02d", el / 60, el % 60));
                }
                int amplitude = 0;
                try {
                    MediaRecorder recorder = service.recorder;
                    if (recorder != null) {
                        // A failing amplitude read is ignored, so amplitude stays 0 and the quiet
                        // pattern shows.
                        amplitude = recorder.getMaxAmplitude();
                    }
                } catch (Exception e) {
                }
                TextView wave = service.waveView;
                if (wave != null) {
                    // Below 200 shows the quiet pattern, below 1500 a medium set, otherwise a loud
                    // set; tickCount % 4 cycles four frames within each set.
                    wave.setText(amplitude < 200 ? "▁▁▂▁▂▁▁▂▁▁" : amplitude < 1500 ? (service.tickCount % 4 == 0 ? "▁▃▅▃▁▃▅▃▁▃" : service.tickCount % 4 == 1 ? "▃▅▃▁▃▅▇▅▃▁" : service.tickCount % 4 == 2 ? "▅▃▁▃▅▃▁▃▅▃" : "▃▁▅▇▅▃▁▃▅▁") : (service.tickCount % 4 == 0 ? "▁▃▅▇▅▃▁▃▅▇" : service.tickCount % 4 == 1 ? "▃▅▇▅▃▁▃▇▅▃" : service.tickCount % 4 == 2 ? "▅▇▅▃▁▃▅▇▅▁" : "▇▅▃▁▃▅▇▅▃▁"));
                }
                service.handler.postDelayed(this, 400L);
                return;
            }
        }
    }
}
