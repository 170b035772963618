/*
 * Helpers that read typed values out of JSON objects and load a JSON object from a UTF-8 file,
 * turning bad input into a default or null where they catch and otherwise letting the exception
 * propagate.
 */
package app.data;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.IoUtils;

public abstract class JsonUtils {

    /**
     * Accepts 6 or 8 hex digits without a leading "#"; 8 digits are read as RRGGBBAA and rotated
     * to Android's AARRGGBB, e.g. "FF000080" becomes "#80FF0000", red at half alpha. Other
     * lengths, a missing key and anything parseColor rejects give defaultColor.
     */
    public static int getColor(final JSONObject json, final String key, final int defaultColor) {
        try {
            String hex = json.optString(key);
            if (TextUtils.isEmpty(hex) || (hex.length() != 6 && hex.length() != 8)) {
                return defaultColor;
            }
            if (hex.length() == 8) {
                hex = hex.substring(hex.length() - 2, hex.length()) + hex.substring(0, hex.length() - 2);
            }
            if (!hex.startsWith("#")) {
                hex = "#" + hex;
            }
            return Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static Uri getUri(final JSONObject json, final String key) {
        try {
            return Uri.parse(json.optString(key));
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * A missing key makes optString return an empty string, which new URL rejects, so absent and
     * malformed values both give null; getUrl does the same lookup but throws instead.
     */
    public static URL optUrl(final JSONObject json, final String key) {
        try {
            final String s = json.optString(key);
            return new URL(s);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static JSONObject readJsonFile(File file) throws IOException, JSONException {
        final String charset = "utf-8";
        final InputStreamReader fr = new InputStreamReader(new FileInputStream(file), charset);
        // The reader is closed in finally, also when reading or parsing throws.
        try {
            return new JSONObject(IoUtils.readerToString(fr));
        } finally {
            IoUtils.closeQuietly(fr);
        }
    }

    public static URL getUrl(final JSONObject json, final String key) throws MalformedURLException {
        final String urlString = json.optString(key);
        return new URL(urlString);
    }


}
