package io.flutter.embedding.engine;

import io.flutter.plugin.editing.g_2;
import r2.k_2;
import s2.o_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the Flutter engine, which can't be had here: it holds the handlers of the
 * named method channels, and invokeMethod is the Dart side's call on one of them.
 */
public class FlutterEngine {
    public final FlutterJNI jni = new FlutterJNI();
    private final Map<String, o_2> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, o_2 handler) {
        handlers.put(channel, handler);
    }

    public void invokeMethod(String channel, String method, Map<String, Object> arguments, k_2 result) {
        o_2 handler = handlers.get(channel);
        if (handler == null) {
            result.a();
        } else {
            handler.i(new g_2(method, arguments), result);
        }
    }
}
