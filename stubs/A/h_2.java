package A;

import android.content.Context;
import android.content.Intent;

/** Stand-in for androidx's ContextCompat (not served here): starts a foreground service. */
public final class h_2 {
    private h_2() {
    }

    public static void r(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
