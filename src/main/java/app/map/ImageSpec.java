/*
 * Parses one named marker image with optional low- and high-density URLs. It picks the URL that
 * matches the screen density and derives a cache file for it from a hash of that URL.
 */
package app.map;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.CacheFiles;
import app.data.DisplayUtils;
import app.data.JsonUtils;
import app.data.UrlHasher;

/**
 * Data for a marker image
 */
public class ImageSpec {

    public final String name;
    private final URL smallUrl;
    private final URL bigUrl;

    public ImageSpec(JSONObject json) throws JSONException {
        // The name is required, and getString throws JSONException when it is missing; both URLs
        // are optional.
        this.name = json.getString("name");
        this.smallUrl = JsonUtils.optUrl(json, "url_small");
        this.bigUrl = JsonUtils.optUrl(json, "url_big");
    }

    public File getCacheFile(Context context) {
        final URL url = getUrlForDensity(context);
        if (url == null) {
            return null;
        } else {
            // The file name depends only on the chosen URL, so each density variant gets its own
            // cache entry.
            return new File(CacheFiles.getMapImagesDir(context), UrlHasher.hash(url.toString()));
        }
    }

    public URL getUrlForDensity(Context context) {
        DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(context);
        // DENSITY_MEDIUM is 160 dpi: a 160 dpi screen gets smallUrl and a 240 dpi screen gets
        // bigUrl. Either may be null.
        if (displayMetrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return smallUrl;
        } else {
            return bigUrl;
        }
    }
}
