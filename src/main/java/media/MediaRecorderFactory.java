package media;

import android.content.Context;
import android.media.MediaRecorder;

/** The MediaRecorder of API 31 and above, bound to a context. */
public final class MediaRecorderFactory {
    private MediaRecorderFactory() {
    }

    public static MediaRecorder create(Context context) {
        return new MediaRecorder(context);
    }
}
