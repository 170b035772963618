/*
 * Reads values fixed at build time from the package manager: application meta-data by key, and the
 * installed package's version code and name. The package looked up is always the app's own, so
 * NameNotFoundException is rethrown as a RuntimeException.
 */
package app.di;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The build settings: the application's meta-data in the manifest, and the package's version.
 */
public abstract class BuildSettings {

    /**
     * The meta-data value as text (aapt stores numbers such as "1.0" as numbers), or null.
     */
    public static String readSetting(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest without meta-data leaves the bundle null; that and a missing key both
            // give null.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String readBuildSetting(Context context, String key) {
        return readSetting(context, key);
    }

    public static String defaultServiceId(Context context) {
        // Reads the service id entry of the meta-data; null when the manifest has none.
        return readSetting(context, "com.jallator.android.moapp2.SERVICE_ID");
    }

    public static int buildVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String buildName(Context context) {
        return packageInfo(context).versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask for no extra package details, which is enough for the version code and
            // name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
