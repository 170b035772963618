package config;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.net.URL;

import org.json.JSONObject;

import app.data.CacheFiles;
import app.data.JsonUtils;
import app.data.UrlHasher;

/**
 * A navigation item: its title, the page it opens and its icon.
 */
public class SettingItem {

    public final String title;
    public final Uri url;
    private final URL icon;

    public SettingItem(JSONObject json) {
        title = json.optString("title");
        // optString never gives null, so url is never null.
        url = Uri.parse(json.optString("url"));
        icon = JsonUtils.optUrl(json, "icon");
    }

    public URL iconUrl(Context context) {
        return icon;
    }

    /**
     * Where the icon is cached, named by the hash of its URL; null without an icon.
     */
    public File iconFile(Context context) {
        // Named like the POI images, by the hash of the URL, here in the tab images folder.
        return icon == null ? null : new File(CacheFiles.getTabImagesDir(context), UrlHasher.hash(icon.toString()));
    }
}
