package app.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public abstract class l_2 {
    /**
     * AppOpsManager.checkPackage exists (API 19).
     */
    public static boolean d() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * PackageManager.isInstantApp exists (API 26).
     */
    public static boolean h() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
