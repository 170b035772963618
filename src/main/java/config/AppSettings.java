package config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.JsonUtils;
import app.util.IoUtils;

/**
 * The tab settings: the configuration the app downloads from TABSETTINGS_URL at start. Its JSON
 * fields (a sample is stubs/content/tabsettings.json): service_id, conf_date, last_changed (seconds),
 * product_name, url_patterns (regular expressions of the URLs that get the Moapp headers),
 * installed_apps, extras, the colours (RRGGBB or RRGGBBAA) background_color, tint_color,
 * button_color, button_text_color, text_color, active_text_color, active_background_color,
 * tab_highlight_color, font, text_size and sections ([{title, items: [{title, url, icon}]}]).
 */
public class AppSettings {

    public final String serviceId;
    public final String configDate;
    public final long lastChanged;
    public final String productName;
    public final List<Pattern> urlPatterns;
    public final List<String> installedApps;
    public final JSONObject extras;
    public final boolean hasBackgroundColor;
    public final int backgroundColor;
    public final boolean isTintEnabled;
    public final int tintColor;
    public final int buttonColor;
    public final int buttonTextColor;
    public final int textColor;
    public final int activeTextColor;
    public final int activeBackgroundColor;
    public final int tabHighlightColor;
    public final Typeface typeface;
    public final float textSize;
    public List<SettingSection> sections;
    private final JSONObject json;

    public AppSettings(JSONObject json) throws JSONException {
        serviceId = json.optString("service_id");
        configDate = json.optString("conf_date");
        // Seconds, compared with the server's value in isStale; a missing field gives 0.
        lastChanged = json.optLong("last_changed");
        productName = json.optString("product_name");
        urlPatterns = new ArrayList<>();
        JSONArray patterns = json.optJSONArray("url_patterns");
        // A missing list gives an empty one, never null.
        for (int i = 0; patterns != null && i < patterns.length(); i++) {
            // A malformed pattern throws PatternSyntaxException, and the whole configuration fails
            // to load.
            urlPatterns.add(Pattern.compile(patterns.getString(i)));
        }
        installedApps = new ArrayList<>();
        JSONArray apps = json.optJSONArray("installed_apps");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            installedApps.add(apps.getString(i));
        }
        JSONObject extrasJson = json.optJSONObject("extras");
        // When present, extras is the same object json holds, so keys added by mergeExtras reach
        // save; a newly created extras is not in json, and its keys are not saved.
        extras = extrasJson != null ? extrasJson : new JSONObject();
        // Presence is kept apart from the value, as the toolbar keeps its own background when the
        // field is absent.
        hasBackgroundColor = json.has("background_color");
        backgroundColor = JsonUtils.getColor(json, "background_color", Color.WHITE);
        // Buttons are tinted only when tint_color is present.
        isTintEnabled = json.has("tint_color");
        tintColor = JsonUtils.getColor(json, "tint_color", Color.BLACK);
        buttonColor = JsonUtils.getColor(json, "button_color", Color.DKGRAY);
        buttonTextColor = JsonUtils.getColor(json, "button_text_color", Color.WHITE);
        textColor = JsonUtils.getColor(json, "text_color", Color.BLACK);
        activeTextColor = JsonUtils.getColor(json, "active_text_color", Color.WHITE);
        activeBackgroundColor = JsonUtils.getColor(json, "active_background_color", Color.GRAY);
        tabHighlightColor = JsonUtils.getColor(json, "tab_highlight_color", Color.LTGRAY);
        // No font field gives null.
        typeface = json.has("font") ? Typeface.create(json.getString("font"), Typeface.NORMAL) : null;
        // A missing text_size gives 0.
        textSize = (float) json.optDouble("text_size", 0);
        sections = new ArrayList<>();
        JSONArray sectionsJson = json.optJSONArray("sections");
        for (int i = 0; sectionsJson != null && i < sectionsJson.length(); i++) {
            sections.add(new SettingSection(sectionsJson.getJSONObject(i)));
        }
        this.json = json;
    }

    /**
     * The last downloaded configuration, as stored by save.
     */
    public static AppSettings load(Context context) throws IOException, JSONException {
        return new AppSettings(JsonUtils.readJsonFile(getFile(context)));
    }

    public void save(Context context) throws IOException {
        // Written as UTF-8; the file is replaced whole, not appended to.
        Writer out = new OutputStreamWriter(new FileOutputStream(getFile(context)), "utf-8");
        try {
            // Only the JSON as read is saved; sections set by setItems are not written.
            out.write(json.toString());
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    private static File getFile(Context context) {
        return new File(context.getFilesDir(), "tabsettings.json");
    }

    /**
     * Keeps the extras of a former configuration that this one does not set itself.
     */
    public void mergeExtras(JSONObject former) throws JSONException {
        for (Iterator<String> keys = former.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A key set in both keeps this configuration's value.
            if (!extras.has(key)) {
                extras.put(key, former.get(key));
            }
        }
    }

    /**
     * A configuration is stale when the server changed it after this one was made.
     */
    public boolean isStale(long lastChange) {
        // Both are in seconds; e.g. lastChanged 100 is stale against 160 but not against 100.
        return lastChanged < lastChange;
    }

    /**
     * Replaces the navigation items with the given ones, in one untitled section; no items keep the
     * sections.
     */
    public void setItems(List<SettingItem> items) {
        // An empty list leaves the sections as they are rather than clearing the drawer.
        if (!items.isEmpty()) {
            // singletonList cannot be changed, unlike the list built from the JSON; adding to
            // sections afterwards throws.
            sections = Collections.singletonList(new SettingSection(null, items));
        }
    }
}
