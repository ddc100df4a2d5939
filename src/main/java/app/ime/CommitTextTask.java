package app.ime;

import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.galnovio.damaomaotype.GalnovioImeService;

import kotlin.NoWhenBranchMatchedException;

/**
 * 在主线程把最终文字写入输入框。
 * 只有仍是当前这一轮录音、有焦点输入框、不是密码框且输入框未切换时才提交，
 * 否则不写入，避免文字落到错误的输入框；最后更新状态提示。
 */
public final class CommitTextTask implements Runnable {

    public final int takeId;
    public final GalnovioImeService service;
    public final String text;
    public final boolean useFallback;
    public final String fallbackText;

    public CommitTextTask(int takeId, GalnovioImeService service, String text, boolean useFallback, String fallbackText) {
        this.takeId = takeId;
        this.service = service;
        this.text = text;
        this.useFallback = useFallback;
        this.fallbackText = fallbackText;
    }

    @Override
    public final void run() {
        GalnovioImeService svc = service;
        int currentTakeId = svc.takeId;
        if (takeId == currentTakeId) {
            svc.busy = false;
            svc.postState(RecordState.IDLE);
            String finalText = text;
            EditorInfo editorInfo = svc.getCurrentInputEditorInfo();
            int holderId = svc.takeId;
            FieldKey expectedTarget = svc.fieldKey;
            FieldKey actualTarget = svc.currentFieldKey();
            int inputType = editorInfo != null ? editorInfo.inputType : 0;
            TakeStatus verdict;
            if (takeId != holderId) {
                verdict = TakeStatus.STALE_TAKE;
            } else if (actualTarget == null) {
                verdict = TakeStatus.NO_FIELD;
            } else {
                int contentClass = inputType & InputType.TYPE_MASK_CLASS;
                int fieldVariation = inputType & InputType.TYPE_MASK_VARIATION;
                if (contentClass == InputType.TYPE_CLASS_TEXT
                        && (fieldVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                            || fieldVariation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            || fieldVariation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
                    verdict = TakeStatus.SENSITIVE;
                } else if (contentClass == InputType.TYPE_CLASS_NUMBER
                        && fieldVariation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                    verdict = TakeStatus.SENSITIVE;
                } else if (expectedTarget != null && !expectedTarget.equals(actualTarget)) {
                    verdict = TakeStatus.FIELD_CHANGED;
                } else {
                    verdict = TakeStatus.OK;
                }
            }

            int length = finalText.length();
            Log.i("DMM-IME", "commit take#" + takeId + " verdict=" + verdict + " len=" + length);

            String topStatusMsg;
            switch (verdict) {
                case OK:
                    InputConnection conn = svc.getCurrentInputConnection();
                    if (conn != null) {
                        conn.finishComposingText();
                        conn.commitText(finalText, 1);
                        topStatusMsg = null;
                        svc.fieldKey = null;
                    } else {
                        topStatusMsg = "无焦点输入框";
                    }
                    break;
                case STALE_TAKE:
                    topStatusMsg = "";
                    break;
                case NO_FIELD:
                    topStatusMsg = "无焦点输入框 · 本次结果未写入";
                    break;
                case FIELD_CHANGED:
                    topStatusMsg = "输入框已切换 · 本次结果未写入";
                    break;
                case SENSITIVE:
                    topStatusMsg = "密码输入框不支持语音 · 本次结果未写入";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // 成功写入时改为显示额度提示（若有）
            String statusText = topStatusMsg;
            if (statusText == null) {
                statusText = useFallback && fallbackText != null ? fallbackText : "";
            }
            svc.setStatus(statusText);

            if (topStatusMsg != null && topStatusMsg.length() > 0) {
                Toast.makeText(svc, topStatusMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
