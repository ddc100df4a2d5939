package app.ime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.wework.api.IWWAPI;

import io.flutter.plugin.common.MethodChannel;

public abstract class WeComSupport {

    public static IWWAPI api;
    public static MethodChannel.Result pendingResult;

    /**
     * True whenever the lookup does not throw NameNotFoundException. Other exceptions are not
     * caught and reach the caller. On API 33+ the lookup takes PackageInfoFlags.
     */
    public static boolean isWeComInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo("com.tencent.wework", PackageManager.PackageInfoFlags.of(0));
            } else {
                pm.getPackageInfo("com.tencent.wework", 0);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
