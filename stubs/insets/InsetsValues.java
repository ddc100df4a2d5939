package insets;

import android.graphics.Insets;
import android.view.WindowInsets;

/** Stand-in for androidx's WindowInsetsCompat implementation (not served here). */
public final class InsetsValues {
    private final WindowInsets insets;

    public InsetsValues(WindowInsets insets) {
        this.insets = insets;
    }

    /** androidx's type bits (2 navigation bars, 32 mandatory gestures) equal the platform's. */
    public Insets getInsets(int typeMask) {
        return insets.getInsets(typeMask);
    }
}
