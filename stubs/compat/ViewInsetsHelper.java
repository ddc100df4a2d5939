package compat;

import android.view.View;

/** Stand-in for androidx's ViewCompat (not served here): installs a window-insets listener. */
public final class ViewInsetsHelper {
    private ViewInsetsHelper() {
    }

    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
