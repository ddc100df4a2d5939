package app.dispatch;

import android.view.View;
import android.widget.TextView;

import app.ime.RecordState;

import com.galnovio.damaomaotype.GalnovioImeService;

/** 主线程更新键盘：kind 16 显示录音状态，kind 17 显示状态提示文字。 */
public final class UiUpdateTask implements Runnable {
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
        TextView title = service.getTitleText();
        TextView hint = service.getHintText();
        TextView stop = service.getStopLabel();
        if (title != null) {
            title.setText(state == RecordState.LISTENING ? "正在听…" : state == RecordState.BUSY ? "正在处理…" : "点「说话」开始");
        }
        if (hint != null) {
            hint.setText(state == RecordState.LISTENING ? "再点「停止」结束，「取消」放弃" : state == RecordState.BUSY ? "请稍候" : "说完再点一下即可上屏");
        }
        if (stop != null) {
            stop.setText(state == RecordState.LISTENING ? "停止" : state == RecordState.BUSY ? "处理中" : "说话");
        }
        int listening = state == RecordState.LISTENING ? View.VISIBLE : View.INVISIBLE;
        if (service.timerView != null) service.timerView.setVisibility(listening);
        if (service.waveView != null) service.waveView.setVisibility(listening);
    }
}
