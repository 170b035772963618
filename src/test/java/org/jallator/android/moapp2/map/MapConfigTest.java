/*
 * Checks how a map configuration is built from its JSON and an opening link, and that a route
 * loader downloads its GPX file again only when the route's lastchange value differs. The helper
 * load starts a GpxDownloadLoader with a main-looper Handler and polls until the result arrives.
 * The route test counts the test server's requests made after a starting index to tell a download
 * from a cache hit.
 */
package org.jallator.android.moapp2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.jallator.android.moapp2.TestServer;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.MapOptions;
import app.data.ObjectLoader;
import app.gpx.GpxDocument;
import app.gpx.GpxDownloadLoader;
import app.gpx.RouteConfig;
import app.gpx.Waypoint;
import app.map.MapConfig;

@RunWith(RobolectricTestRunner.class)
public class MapConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a camera with centre 50/8 and spans 0.2/0.4; more is inserted before the closing
     * brace, so it must begin with a comma when not empty.
     */
    private static JSONObject camera(String more) throws JSONException {
        return new JSONObject("{\"centerlat\": 50.0, \"centerlong\": 8.0, \"deltalat\": 0.2, \"deltalong\": 0.4" + more + "}");
    }

    @Test
    public void theLinkOverridesTheCameraAndPoisFollowTheirNumbers() throws Exception {
        MapConfig config = new MapConfig(context, camera(", \"cluster_pins\": \"on\", \"10\": {\"title\": \"ten\", "
                        + "\"latitude\": 1, \"longitude\": 2}, \"2\": {\"title\": \"two\"}, \"x2\": {\"title\": \"no POI\"}"),
                new MapOptions(Uri.parse("moapp://openmap?url=http%3A%2F%2Fh%2Fm.json&cluster_pins=off&centerlat=40")));

        assertFalse(config.clusterPins);
        // The link's centerlat of 40 replaces the JSON's 50 while the longitude stays 8, and each
        // span is split evenly around the centre: 40 ± 0.1 gives 39.9 and 40.1, and 8 ± 0.2 gives
        // 7.8 and 8.2.
        assertEquals(new LatLng(39.9, 7.8), config.bounds.southwest);
        assertEquals(new LatLng(40.1, 8.2), config.bounds.northeast);
        // Only the numeric keys 10 and 2 become POIs, while cluster_pins and x2 do not; they are
        // ordered as numbers, so 2 comes before 10 although 10 sorts first as text.
        assertEquals(2, config.pois.size());
        assertEquals("two", config.pois.get(0).title);
        assertFalse(config.pois.get(0).hasPosition());
        assertTrue(config.pois.get(1).hasPosition());
        assertNull(config.poiListUrl);
    }

    @Test(expected = JSONException.class)
    public void aCameraWithoutItsCentreIsRefused() throws Exception {
        // Without centerlat and centerlong the constructor throws a JSONException instead of
        // building a config.
        new MapConfig(context, new JSONObject("{\"deltalat\": 1, \"deltalong\": 1}"), new MapOptions(Uri.parse("moapp://openmap")));
    }

    /**
     * Loads the route through its loader and waits for the document.
     */
    private static GpxDocument load(GpxDownloadLoader loader, Context context) {
        // A one-element array lets the anonymous handler hand the document back to this method.
        GpxDocument[] loaded = new GpxDocument[1];
        loader.loadAsync(context, null, new Handler(Looper.getMainLooper(), new ObjectLoader.ResultHandler() {
            @Override
            public void onResult(Object result) {
                loaded[0] = (GpxDocument) result;
            }
        }));
        TestServer.await(() -> loaded[0] != null, 5000);
        return loaded[0];
    }

    @Test
    public void aRouteIsDownloadedAgainWhenItsLastChangeDiffers() throws Exception {
        TestServer.get();
        String route = "{\"url\": \"" + TestServer.BASE + "route.gpx\", \"waypoints\": \"on\", \"start\": {}, \"end\": {}, \"lastchange\": ";
        int since = TestServer.get().requests().size();

        GpxDocument first = load(new GpxDownloadLoader(new RouteConfig(context, new JSONObject(route + "1}"))), context);
        assertEquals(new LatLng(47.30, 9.38), first.route.start.location);
        assertEquals(new LatLng(47.33, 9.41), first.route.end.location);
        assertEquals("Rastplatz", ((Waypoint) first.waypoints.get(0)).name);
        assertEquals("flag", ((Waypoint) first.waypoints.get(0)).symbol);
        // A second loader for the same lastchange value makes no new request, so the count of
        // route.gpx requests since the start stays at 1.
        load(new GpxDownloadLoader(new RouteConfig(context, new JSONObject(route + "1}"))), context);
        assertEquals(1, TestServer.requestsTo("/route.gpx", since).size());

        // A changed lastchange value forces a second download.
        load(new GpxDownloadLoader(new RouteConfig(context, new JSONObject(route + "2}"))), context);
        assertEquals(2, TestServer.requestsTo("/route.gpx", since).size());
    }
}
