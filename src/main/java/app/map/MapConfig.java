/*
 * Builds the map configuration from a camera JSON object. Option overrides are merged in first.
 * Then the camera bounds, POIs keyed by number, clustering settings, the POI list URL, GPX route
 * loaders and density-matched marker images are parsed from the merged object. All fields are
 * final and set once; the lists and the image map are wrapped unmodifiable. Missing bound values
 * or a bad POI or route entry make the constructor throw.
 */
package app.map;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.CachedImage;
import app.data.JsonUtils;
import app.data.MapOptions;
import app.gpx.GpxDownloadLoader;
import app.gpx.RouteConfig;

public class MapConfig {

    // fields parsed from the given data
    public final LatLngBounds bounds;
    /**
     * Sorted by the numeric value of their keys, not by the order of the keys in the JSON.
     */
    public final List<PoiItem> pois;
    public final boolean clusterPins;
    /**
     * Empty string when the key is absent; the info window shows it after the cluster count.
     */
    public final String clusterItemName;
    public final URL poiListUrl;
    /**
     * One loader per configured route; each only loads its document once loadAsync is called.
     */
    public final List<GpxDownloadLoader> gpxRoutes;
    /**
     * Keyed by image name, which is what waypoint symbols are matched against.
     */
    public final Map<String, CachedImage> images;

    public MapConfig(Context context, JSONObject camera, MapOptions mapOptions) throws MalformedURLException, JSONException {
        // Overrides are written into the caller's camera object before any parsing, so a key that
        // is also in the data is replaced for every field below.
        for (Map.Entry entry : (Set<Map.Entry>) mapOptions.overrides.entrySet()) {
            camera.put((String) entry.getKey(), entry.getValue());
        }
        bounds = parseBounds(camera);
        pois = parsePois(context, camera);
        // Only the exact string "on" enables clustering; a missing key gives "", which leaves it
        // off.
        clusterPins = TextUtils.equals(camera.optString("cluster_pins"), "on");
        clusterItemName = camera.optString("cluster_item_name");
        poiListUrl = JsonUtils.optUrl(camera, "poi_list_url");
        gpxRoutes = parseGpxRoutes(context, camera);
        images = parseImages(context, camera);
    }

    private LatLngBounds parseBounds(JSONObject camera) throws JSONException {
        double centerLat = camera.getDouble("centerlat");
        double centerLong = camera.getDouble("centerlong");
        double deltaLat = camera.getDouble("deltalat");
        double deltaLong = camera.getDouble("deltalong");
        // The bounds span the center plus or minus half of each delta. For example, center 50, 8
        // with deltas 2, 4 gives southwest 49, 6 and northeast 51, 10.
        double halfLat = deltaLat / 2;
        double halfLong = deltaLong / 2;
        LatLng sw = new LatLng(centerLat - halfLat, centerLong - halfLong);
        LatLng ne = new LatLng(centerLat + halfLat, centerLong + halfLong);
        return new LatLngBounds(sw, ne);
    }

    private List<GpxDownloadLoader> parseGpxRoutes(Context context, JSONObject camera) throws MalformedURLException, JSONException {
        List<GpxDownloadLoader> routes = new ArrayList<>();
        // A missing draw_gpx_route object or routes array yields an empty list. An array entry
        // that is not an object makes getJSONObject throw.
        JSONObject drawGpxRoute = camera.optJSONObject("draw_gpx_route");
        if (drawGpxRoute != null) {
            JSONArray routeArray = drawGpxRoute.optJSONArray("routes");
            if (routeArray != null) {
                for (int i = 0; i < routeArray.length(); ++i) {
                    JSONObject routeJson = routeArray.getJSONObject(i);
                    RouteConfig route = new RouteConfig(context, routeJson);
                    routes.add(new GpxDownloadLoader(route));
                }
            }
        }
        return Collections.unmodifiableList(routes);
    }

    private Map<String, CachedImage> parseImages(Context context, JSONObject camera) throws JSONException {
        // Keyed by spec name, so a later spec with the same name replaces an earlier one.
        ArrayMap<String, CachedImage> images = new ArrayMap<>();
        JSONArray imagesArray = camera.optJSONArray("images");
        if (imagesArray != null) {
            for (int i = 0; i < imagesArray.length(); ++i) {
                ImageSpec spec = new ImageSpec(imagesArray.getJSONObject(i));
                URL url = spec.getUrlForDensity(context);
                File cacheFile = spec.getCacheFile(context);
                // Specs without a URL for this screen's density are dropped, so a lookup by their
                // name later finds nothing.
                if (url != null && cacheFile != null) {
                    CachedImage image = new CachedImage(url, cacheFile);
                    images.put(spec.name, image);
                }

            }
        }
        return Collections.unmodifiableMap(images);
    }

    /**
     * Parses items in the returned data with numeric keys as POIS
     */
    private List<PoiItem> parsePois(Context context, JSONObject camera) throws MalformedURLException, JSONException {
        // The TreeMap orders by number, so key "10" follows "2" rather than preceding it as text
        // would.
        Map<Integer, PoiItem> poiMap = new TreeMap<>();
        Iterator<String> keys = camera.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Only keys made entirely of digits, such as "3" or "12", count as POIs; every other
            // key is a setting.
            if (key.matches("^\\d+$")) {
                // Digit strings beyond int range make valueOf throw NumberFormatException. Keys
                // such as "07" and "7" map to the same index, and whichever is iterated later
                // replaces the other.
                int index = Integer.valueOf(key);
                JSONObject poi_data = camera.getJSONObject(key);
                poiMap.put(index, new PoiItem(context, poi_data));
            }
        }

        // now make unmodifiable
        return Collections.unmodifiableList(new ArrayList<>(poiMap.values()));
    }
}
