package app.callback;

import recognition.RecognitionResult;

/**
 * 识别结果回调。
 */
public interface ResultCallback {

    /** 中间结果。 */
    void onPartialResult(RecognitionResult result);

    /** 最终结果。 */
    void onFinalResult(RecognitionResult result);

    void onStop();

    void onCancel();
}
