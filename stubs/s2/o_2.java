package s2;

import io.flutter.plugin.editing.g_2;
import r2.k_2;

/** Stand-in for the Flutter engine's method-call handler. */
public interface o_2 {
    void i(g_2 call, k_2 result);
}
