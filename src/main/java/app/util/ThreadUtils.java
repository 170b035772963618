/*
 * isMainThread compares the calling thread's Looper with the main Looper, so a thread without a
 * Looper gives false.
 */
package app.util;

import android.os.Looper;

public abstract class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

}
