/*
 * Keeps app settings as strings in one private SharedPreferences file and reads build-time values
 * through BuildSettings. seedDefaults copies five build settings into that file, so it must run
 * before getRequiredSetting or getSettingOrNull can find those keys. putSetting later overwrites
 * single keys. The version label, service id, version code and build name methods read
 * BuildSettings or their arguments and never touch the stored file.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import config.AppSettings;

public abstract class PreferenceSettings {
    public static void seedDefaults(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Seeding happens only when the file is empty. Once any key exists, even one written by
        // putSetting, no defaults are added, so a key missing at that point is never filled in
        // later.
        if (prefs.getAll().size() == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("com.jallator.android.moapp2.SERVICE_ID",
                    BuildSettings.readSetting(context, "com.jallator.android.moapp2.SERVICE_ID"));
            editor.putString("com.jallator.android.moapp2.TABSETTINGS_URL",
                    BuildSettings.readSetting(context, "com.jallator.android.moapp2.TABSETTINGS_URL"));
            editor.putString("com.jallator.android.moapp2.TOKEN_URL",
                    BuildSettings.readSetting(context, "com.jallator.android.moapp2.TOKEN_URL"));
            editor.putString("com.jallator.android.moapp2.PROJECT_NUMBER",
                    BuildSettings.readSetting(context, "com.jallator.android.moapp2.PROJECT_NUMBER"));
            // The build number is read with readBuildSetting, while the other four keys use
            // readSetting.
            editor.putString("com.jallator.android.moapp2.BUILD_NUMBER",
                    BuildSettings.readBuildSetting(context, "com.jallator.android.moapp2.BUILD_NUMBER"));
            // commit writes synchronously, so the seeded values are stored before the method
            // returns.
            editor.commit();
        }
    }

    public static String buildVersionLabel(Context context) {
        String version = BuildSettings.readSetting(context, "com.jallator.android.moapp2.BUILD_VERSION");
        String commit = BuildSettings.readBuildSetting(context, "com.jallator.android.moapp2.BUILD_NUMBER");
        // Example: commit "abc1234def" gives "<version> abc1234". A null commit, or one shorter
        // than seven characters after trimming, returns the version alone.
        if (commit != null && commit.trim().length() >= 7) {
            return version + " " + commit.substring(0, 7);
        }
        return version;
    }

    public static String resolveServiceId(Context context, AppSettings settings) {
        // A non-empty serviceId in settings wins. Null settings, or a null or empty id, fall back
        // to BuildSettings' default.
        if (settings != null && !TextUtils.isEmpty(settings.serviceId)) {
            return settings.serviceId;
        }
        return BuildSettings.defaultServiceId(context);
    }

    private static SharedPreferences getPrefs(Context context) {
        // The file name is this class's simple name, so every method here reads and writes the
        // same store.
        return context.getSharedPreferences(PreferenceSettings.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static String getRequiredSetting(Context context, String key) {
        String setting = getSettingOrNull(context, key);
        // A missing key (null) and an empty stored string both throw.
        if (TextUtils.isEmpty(setting)) {
            throw new RuntimeException("Setting with key '" + key + "' could not be found");
        }
        return setting;
    }

    public static int getVersionCode(Context context) {
        return BuildSettings.buildVersionCode(context);
    }

    public static String getBuildName(Context context) {
        return BuildSettings.buildName(context);
    }

    public static String getSettingOrNull(Context context, String key) {
        // Returns null when the key is absent.
        return getPrefs(context).getString(key, null);
    }

    public static void putSetting(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
