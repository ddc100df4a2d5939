/*
 * Runnable that writes the keyboard's views from either a RecordState or a status string. The
 * state constructor leaves text null and the text constructor leaves state null, so kind 17 must
 * be built with the text constructor and every other kind with a state. The service may return
 * null for any view, and each null view is simply skipped.
 */
package app.dispatch;

import android.view.View;
import android.widget.TextView;

import app.ime.RecordState;

import com.galnovio.damaomaotype.GalnovioImeService;

/** 主线程更新键盘：kind 16 显示录音状态，kind 17 显示状态提示文字。 */
public final class UiUpdateTask implements Runnable {
    /** Title, hint and record-control label for each RecordState, in its order: IDLE, LISTENING, BUSY. */
    private static final String[][] LINES = {
        {"点「说话」开始", "说完再点一下即可上屏", "说话"},
        {"正在听…", "再点「停止」结束，「取消」放弃", "停止"},
        {"正在处理…", "请稍候", "处理中"},
    };

    public final int kind;
    public final GalnovioImeService service;
    public final RecordState state;
    public final String text;

    public UiUpdateTask(int kind, RecordState state, GalnovioImeService service) {
        this.kind = kind;
        this.service = service;
        this.state = state;
        this.text = null;
    }

    public UiUpdateTask(int kind, GalnovioImeService service, String text) {
        this.kind = kind;
        this.service = service;
        this.state = null;
        this.text = text;
    }

    @Override
    public void run() {
        if (kind == 17) {
            TextView status = (TextView) service.getStatusView();
            if (status != null) status.setText(text);
            return;
        }
        // The row is chosen by ordinal: LISTENING, ordinal 1, gives the second row. Its three
        // columns match the title, hint and stop-label views, in the order listed on the next
        // line.
        String[] lines = LINES[state.ordinal()];
        TextView[] views = {service.getTitleText(), service.getHintText(), service.getStopLabel()};
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) views[i].setText(lines[i]);
        }
        // INVISIBLE rather than GONE keeps the timer's and wave's layout space, so the keyboard
        // keeps its size from one state to the next.
        int listening = state == RecordState.LISTENING ? View.VISIBLE : View.INVISIBLE;
        if (service.timerView != null) service.timerView.setVisibility(listening);
        if (service.waveView != null) service.waveView.setVisibility(listening);
    }
}
