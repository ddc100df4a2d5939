package compat;

import android.view.View;

/** Stand-in for androidx's ViewCompat (not served here): asks the view for its insets again. */
public final class InsetsRequester {
    private InsetsRequester() {
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }
}
