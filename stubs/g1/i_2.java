package g1;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/** Stand-in for androidx's ContextCompat and ActivityCompat (not served here): runtime permissions. */
public final class i_2 {
    private i_2() {
    }

    /** Check a permission for this process: 0 granted, -1 denied. */
    public static int d(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void x(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
