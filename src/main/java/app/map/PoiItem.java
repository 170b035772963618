/*
 * Parses one point of interest from the JSON of a map configuration into final fields. Its two
 * optional image URLs become CachedImage objects, each with a cache file named by the SHA-1 hash
 * of the URL inside a folder for that kind of image.
 */
package app.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.CacheFiles;
import app.data.CachedImage;
import app.data.JsonUtils;
import app.data.UrlHasher;

/**
 * A point of interest of a map configuration: {id, title, snippet, url, latitude, longitude,
 * marker_image, infowindow_image}; all but the position may be left out.
 */
public class PoiItem {

    public final LatLng position;
    public final String title;
    public final String snippet;
    public final String id;
    public final URL url;
    public final CachedImage markerImage;
    public final CachedImage infoWindowImage;

    public PoiItem(Context context, JSONObject json) throws MalformedURLException, JSONException {
        // Both coordinates must be present; one alone leaves position null, and a value that is
        // not numeric makes getDouble throw JSONException.
        position = json.has("latitude") && json.has("longitude")
                ? new LatLng(json.getDouble("latitude"), json.getDouble("longitude")) : null;
        // optString gives "" for a missing key, so title, snippet and id are never null.
        title = json.optString("title");
        snippet = json.optString("snippet");
        id = json.optString("id");
        url = JsonUtils.optUrl(json, "url");
        markerImage = image(JsonUtils.optUrl(json, "marker_image"), CacheFiles.getPoiImagesDir(context));
        infoWindowImage = image(JsonUtils.optUrl(json, "infowindow_image"), CacheFiles.getMapInfoWindowImagesDir(context));
    }

    private static CachedImage image(URL url, File dir) {
        // Hashing the URL text gives a name of fixed length, so the same image URL maps to the
        // same file across items and runs.
        return url == null ? null : new CachedImage(url, new File(dir, UrlHasher.hash(url.toString())));
    }

    public boolean hasPosition() {
        return position != null;
    }

    public boolean hasLocation() {
        return hasPosition();
    }
}
