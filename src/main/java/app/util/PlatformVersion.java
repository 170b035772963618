package app.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public abstract class PlatformVersion {
    /**
     * AppOpsManager.checkPackage exists (API 19).
     */
    public static boolean isAtLeastKitKat() {
        // Also true on every later version, as the test is at least.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * PackageManager.isInstantApp exists (API 26).
     */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
