package insets;

import android.view.View;
import android.view.WindowInsets;

/** Stand-in for androidx's ViewCompat.getRootWindowInsets (not served here). */
public final class WindowInsetsUtil {
    private WindowInsetsUtil() {
    }

    /** The insets of the view's window, or null while it is not attached. */
    public static WindowInsetsHolder getRootInsets(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : new WindowInsetsHolder(new InsetsValues(insets));
    }
}
