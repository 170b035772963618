/*
 * Passes permission and package queries straight through to the context. It also answers whether a
 * uid owns a package and whether the current Binder caller is an Instant App, choosing the method
 * by platform version. In the cases it handles, it returns false whenever the check does not
 * confirm ownership or Instant App status.
 */
package app.security;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import app.util.PlatformVersion;

/**
 * Wrapper around the context's permission and package manager queries.
 */
public class PermissionChecker {

    protected final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Also grants when the caller is this process itself; the result is PERMISSION_GRANTED or
     * PERMISSION_DENIED.
     */
    public int checkCallingPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(String permission, String pkg_name) {
        return context.getPackageManager().checkPermission(permission, pkg_name);
    }

    /*
     * PackageManager wrappers
     */

    public ApplicationInfo getApplicationInfo(String pkg_name, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(pkg_name, flags);
    }

    public CharSequence getApplicationLabel(String pkg_name) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Fetches the ApplicationInfo with no flags only to read its label; an unknown package
        // throws NameNotFoundException.
        return pm.getApplicationLabel(pm.getApplicationInfo(pkg_name, 0));
    }

    public PackageInfo getPackageInfo(String pkg_name, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(pkg_name, flags);
    }

    public final boolean isPackageOwnedByUid(int uid, String pkg_name) {
        // On KitKat and later, checkPackage throws SecurityException when the uid does not own the
        // package, and the catch turns that into false.
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                final AppOpsManager appOpsManager =
                        (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager == null) {
                    // A missing AppOps service is raised as NullPointerException, which the
                    // SecurityException handler does not catch, so it reaches the caller.
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE)"
                            + " is null");
                }
                appOpsManager.checkPackage(uid, pkg_name);
                return true;
            } catch (SecurityException e) {
                    /* pass */
            }
        } else {
            final PackageManager pm = context.getPackageManager();
            String[] packages = pm.getPackagesForUid(uid);
            // Older releases scan the uid's package list. A null name or a uid with no packages
            // gives false, and with a shared uid any listed package matches.
            if (pkg_name != null && packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    if (pkg_name.equals(packages[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @return true if the invoking app or process is an Instant App
     */
    public boolean isCallerInstantApp() {
        // A caller with this process's own uid, which includes calls made outside a Binder
        // transaction, is answered by InstantAppDetector. Other callers need Android O for the
        // name lookup; before O they get false.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppDetector.isInstantApp(context);
        } else if (PlatformVersion.isAtLeastO()) {
            PackageManager pm = context.getPackageManager();
            String packageName = pm.getNameForUid(Binder.getCallingUid());
            if (packageName != null) {
                return pm.isInstantApp(packageName);
            }
        }
        return false;
    }
}
