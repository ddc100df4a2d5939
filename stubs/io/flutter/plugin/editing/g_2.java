package io.flutter.plugin.editing;

import java.util.Map;

/** Stand-in for the Flutter engine's method call: l is the method name, t(key) one argument. */
public final class g_2 {
    public final Object l;
    private final Map<String, Object> arguments;

    public g_2(String method, Map<String, Object> arguments) {
        this.l = method;
        this.arguments = arguments;
    }

    public Object t(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
