/*
 * Wraps one engine, so the test can check engine.jni.defaultFontManagerPrefetched after kind 12
 * runs.
 */
package font;

import io.flutter.embedding.engine.FlutterEngine;

/** Holds the Flutter engine whose default font manager DispatchTask kind 12 prefetches. */
public class FontLoaderHost {
    public final FlutterEngine engine;

    public FontLoaderHost(FlutterEngine engine) {
        this.engine = engine;
    }
}
