/*
 * Holds a section title and its list of items, built either directly or from a JSON object whose
 * items array is parsed into SettingItem objects in order.
 */
package config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A titled group of navigation items in the tab settings.
 */
public class SettingSection {

    private final String title;
    /**
     * Kept by reference and returned as is by getItems, so changes made through either are seen by
     * both.
     */
    private final List<SettingItem> items;

    public SettingSection(String title, List<SettingItem> items) {
        this.title = title;
        this.items = items;
    }

    SettingSection(JSONObject json) throws JSONException {
        // A missing title gives "" and a missing items array an empty list; an entry that is not
        // an object makes getJSONObject throw JSONException.
        this(json.optString("title"), new ArrayList<SettingItem>());
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(new SettingItem(array.getJSONObject(i)));
        }
    }

    public String getTitle() {
        return title;
    }

    public List<SettingItem> getItems() {
        return items;
    }
}
