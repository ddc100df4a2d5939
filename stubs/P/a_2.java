package P;

import android.util.Log;

/** Stand-in for the media player library's log. */
public final class a_2 {
    private a_2() {
    }

    public static void m(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
