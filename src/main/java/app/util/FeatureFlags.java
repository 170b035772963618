/*
 * isDisabled returns false on every call.
 */
package app.util;

public abstract class FeatureFlags {
    public static boolean isDisabled()
    {
        return false;
    }
}
