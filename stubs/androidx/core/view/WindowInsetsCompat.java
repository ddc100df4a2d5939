package androidx.core.view;

import android.graphics.Insets;
import android.view.WindowInsets;

/** Stand-in for androidx's WindowInsetsCompat (not served here); getInsets gives the platform's Insets. */
public final class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    /**
     * Null is accepted here; androidx throws on null insets.
     */
    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public Insets getInsets(int typeMask) {
        return insets.getInsets(typeMask);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    /** androidx's type bits equal the platform's. */
    public static final class Type {
        private Type() {
        }

        public static int navigationBars() {
            return WindowInsets.Type.navigationBars();
        }

        public static int mandatorySystemGestures() {
            return WindowInsets.Type.mandatorySystemGestures();
        }
    }
}
