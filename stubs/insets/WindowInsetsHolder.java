package insets;

/** Stand-in for androidx's WindowInsetsCompat (not served here). */
public final class WindowInsetsHolder {
    public final InsetsValues impl;

    public WindowInsetsHolder(InsetsValues impl) {
        this.impl = impl;
    }
}
