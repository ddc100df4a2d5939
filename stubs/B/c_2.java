package B;

import android.content.pm.PackageManager;

/** Stand-in for androidx's package-manager compat (not served here): the WeCom app's lookup on API 33+. */
public final class c_2 {
    private c_2() {
    }

    public static PackageManager.PackageInfoFlags u() {
        return PackageManager.PackageInfoFlags.of(0);
    }

    public static void n(PackageManager pm, PackageManager.PackageInfoFlags flags)
            throws PackageManager.NameNotFoundException {
        pm.getPackageInfo("com.tencent.wework", flags);
    }
}
