package io.flutter.embedding.engine;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the Flutter engine, which can't be had here: it holds the handlers of the
 * named method channels, and invokeMethod is the Dart side's call on one of them.
 */
public class FlutterEngine {
    public final FlutterJNI jni = new FlutterJNI();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Calls the handler at once on the caller's thread; real Flutter delivers Dart calls as
     * platform-thread messages.
     */
    public void invokeMethod(String channel, String method, Map<String, Object> arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
