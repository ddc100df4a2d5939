/*
 * Immutable holder whose text is whatever the recognizer passed in, which may be null.
 */
package recognition;

/** A recognizer's result: the text heard so far, or in the end. */
public final class RecognitionResult {
    public final String text;

    public RecognitionResult(String text) {
        this.text = text;
    }
}
