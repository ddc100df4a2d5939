package androidx.core.view;

import android.view.View;

/** Stand-in for androidx's window-insets listener (not served here). */
public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
