package androidx.core.content;

import android.content.Context;
import android.os.Process;

/** Stand-in for androidx's ContextCompat (not served here): the runtime permission check. */
public class ContextCompat {
    protected ContextCompat() {
    }

    /** Check a permission for this process: PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        // No null check, unlike androidx, which throws.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
