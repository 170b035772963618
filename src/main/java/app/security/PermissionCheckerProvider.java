/*
 * Creates one shared PermissionChecker lazily under the instance lock and returns that same object
 * on every call.
 */
package app.security;

import android.content.Context;

/**
 * singleton
 */
public class PermissionCheckerProvider {

    private PermissionChecker checker = null;
    private static PermissionCheckerProvider instance = new PermissionCheckerProvider();

    public static PermissionChecker get(Context context) {
        return instance.getOrCreate(context);
    }

    /**
     * Only the first call's context is used and later ones are ignored. Its application context is
     * preferred when it is non-null.
     */
    public final synchronized PermissionChecker getOrCreate(Context context) {
        if (checker == null) {
            context = ((context.getApplicationContext() != null) ?
                    context.getApplicationContext() : context);
            checker = new PermissionChecker(context);
        }
        return checker;
    }
}
