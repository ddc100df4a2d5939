package androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

/** Stand-in for androidx's ViewCompat (not served here): a view's window insets. */
public final class ViewCompat {
    private ViewCompat() {
    }

    /**
     * A null listener here fails when insets arrive; androidx clears the listener instead.
     */
    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener((v, insets) ->
                listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets)).toWindowInsets());
    }

    /** Asks the view for its insets again. */
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }

    /** The insets of the view's window, or null while it is not attached. */
    public static WindowInsetsCompat getRootWindowInsets(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : WindowInsetsCompat.toWindowInsetsCompat(insets);
    }
}
