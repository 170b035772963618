/*
 * Uses the platform query on Android O and later and a runtime class probe before that. The
 * boolean is kept in static fields guarded by the class lock.
 */
package app.security;

import android.content.Context;

import app.util.PlatformVersion;

/**
 * Detects whether this app runs as an Instant App. The result is cached per application context.
 */
public abstract class InstantAppDetector {

    private static Context cachedContext = null;
    private static Boolean cachedResult = null;

    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();

        // Recomputes when nothing is cached or when a different application context is passed;
        // contexts are compared by identity, not equality.
        if (cachedContext == null || cachedResult == null || cachedContext != applicationContext) {
            cachedResult = null;
            boolean isInstantApp;
            if (PlatformVersion.isAtLeastO()) {
                isInstantApp = applicationContext.getPackageManager().isInstantApp();
            } else {
                // Otherwise look for the Instant Apps runtime class
                try {
                    // Before O, being able to load this class through the context's class loader
                    // is taken as the sign of an Instant App; its absence means false.
                    context.getClassLoader().loadClass(
                            "com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    isInstantApp = true;
                } catch (ClassNotFoundException e) {
                    isInstantApp = false;
                }
            }
            cachedResult = isInstantApp;
        }

        cachedContext = applicationContext;
        return cachedResult;
    }
}
