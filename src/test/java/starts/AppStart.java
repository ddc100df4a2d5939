/*
 * Prints instead of asserting. MainActivity is built through its full start-up, then one method
 * goes to each channel and each answer is written to standard output, so only a thrown exception
 * fails the test.
 */
package starts;

import android.os.Looper;

import com.galnovio.damaomaotype.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import io.flutter.plugin.common.MethodChannel;

/** Starts MainActivity under Robolectric and calls one method on each of its channels, as Dart would. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        call(activity, MainActivity.IME_CHANNEL, "isImeEnabled", Map.of());
        call(activity, MainActivity.DEVICE_CHANNEL, "freeDiskBytes", Map.of());
        // Nothing installs the sign-in package here, so this is expected to print the
        // WECOM_NOT_INSTALLED error that MainActivityTest asserts.
        call(activity, MainActivity.AUTH_CHANNEL, "signInWithWeCom", Map.of("state", "start"));
    }

    private static void call(MainActivity activity, String channel, String method, Map<String, Object> arguments) {
        // Prefix of each printed line: the channel, a space, the method and a colon.
        String call = channel + " " + method + ": ";
        activity.getFlutterEngine().invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void notImplemented() {
                System.out.println(call + "not implemented");
            }

            @Override
            public void error(String code, String message, Object details) {
                System.out.println(call + "error " + code + " (" + message + ")");
            }

            @Override
            public void success(Object value) {
                System.out.println(call + value);
            }
        });
        // Answers posted to the main looper print only once it idles, which also keeps each call's
        // line ahead of the next call's.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
