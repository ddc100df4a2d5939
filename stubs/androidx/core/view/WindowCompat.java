package androidx.core.view;

import android.view.Window;

/** Stand-in for androidx's WindowCompat (not served here). */
public final class WindowCompat {
    private WindowCompat() {
    }

    /**
     * Needs API 30, unlike androidx.
     */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
