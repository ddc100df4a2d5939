package io.flutter.embedding.engine;

/** Plain stand-in for the Flutter engine's native side, which can't be had here. */
public class FlutterJNI {
    public boolean defaultFontManagerPrefetched;

    public void prefetchDefaultFontManager() {
        // Only sets a flag, loading no fonts.
        defaultFontManagerPrefetched = true;
    }
}
