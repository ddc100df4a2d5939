package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/** Stand-in for androidx's ActivityCompat (not served here): the runtime permission request. */
public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }

    /**
     * Needs API 23, unlike androidx's version.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
