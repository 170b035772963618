/*
 * Exercises the map screen end to end. A moapp link opens a MapFragment in the main activity,
 * whose map gets POI markers, clustering, and the route's polyline with its start, end and
 * waypoint markers. It also covers info windows that open pages, a route cache checked against a
 * lastchange stamp, recreation while loading, night styling and the mark-waypoint action. openMap
 * is the shared entry: it opens a link, waits for the fragment, fetches the extended map and waits
 * until the expected markers and a polyline are drawn. Request counts taken before an action show
 * which files each step fetched.
 */
package org.jallator.android.moapp2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;

import org.jallator.android.moapp2.R;
import org.jallator.android.moapp2.Screens;
import org.jallator.android.moapp2.TestServer;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.data.CacheFiles;
import app.data.MapOptions;
import app.data.UrlHasher;
import app.map.InitialCameraSetter;
import app.map.MapConfig;
import app.map.MapFragment;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private static final String B = TestServer.BASE;
    /**
     * The map.json URL is percent-encoded so it survives as one query parameter of the moapp link.
     */
    private static final String OPEN_MAP = "moapp://openmap?url=" + Uri.encode(B + "map.json");

    /**
     * Opens the link and returns the map once it holds the expected number of markers.
     */
    private static GoogleMap openMap(MainActivity activity, String link, int markers) {
        activity.openInWebView(Uri.parse(link));
        // The fragment is shown asynchronously, so the test polls until Screens.shown reports it.
        TestServer.await(() -> Screens.shown(activity) instanceof MapFragment, 5000);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getExtendedMapAsync(m -> map[0] = m);
        // Running the main looper's queued tasks lets the map callback fill map[0] before the
        // await dereferences it.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 8000 ms for both the exact marker count and at least one polyline, since
        // markers and the route come from separate files.
        TestServer.await(() -> map[0].getMarkers().size() == markers && !map[0].getPolylines().isEmpty(), 8000);
        return map[0];
    }

    /**
     * Returns the first marker whose title equals the given one, or null, so a missing title makes
     * the caller's next call throw.
     */
    private static Marker find(List<Marker> markers, String title) {
        for (Marker marker : markers) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void showsThePoisTheClusterAndTheRoute() {
        MainActivity activity = Screens.startMain();
        // three POIs, the route's start and end, and its one waypoint with an image
        GoogleMap map = openMap(activity, OPEN_MAP, 6);

        assertNotNull(find(map.getMarkers(), "Brücke").getIcon().bitmap);
        // A POI without an image keeps the default marker, whose icon is null here.
        assertNull(find(map.getMarkers(), "Mühle").getIcon());
        assertNotNull(find(map.getMarkers(), "Rastplatz").getIcon().bitmap);
        assertEquals(new LatLng(47.30, 9.38), find(map.getMarkers(), "Start").getPosition());
        assertEquals(new LatLng(47.33, 9.41), find(map.getMarkers(), "Ziel").getPosition());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // The camera ends on the route's end point, the same position the Ziel marker has.
        assertEquals(new LatLng(47.33, 9.41), map.getCameraPosition().target);

        Marker cluster = null;
        // Keeps the last cluster among the displayed markers; if none is a cluster, cluster stays
        // null.
        for (Marker marker : map.getDisplayedMarkers()) {
            cluster = marker.isCluster() ? marker : cluster;
        }
        assertEquals(2, cluster.getMarkers().size());
        cluster.showInfoWindow();
        // The info window title counts the cluster's markers: two markers give 2 Orte.
        assertEquals("2 Orte", ((TextView) map.getShownInfoWindowView().findViewById(android.R.id.text1)).getText());
        map.tapInfoWindow();
        // the cluster's markers in the order they were added: the one with an image comes later
        TestServer.await(() -> (B + "list.html?ids=p2,p1").equals(Screens.loadedUrl(activity)), 5000);
    }

    @Test
    public void aPoisInfoWindowShowsItAndOpensItsUrl() {
        MainActivity activity = Screens.startMain();
        GoogleMap map = openMap(activity, OPEN_MAP, 6);

        Marker bridge = find(map.getMarkers(), "Brücke");
        bridge.showInfoWindow();
        View window = map.getShownInfoWindowView();
        assertEquals("Alte Holzbrücke", ((TextView) window.findViewById(android.R.id.text2)).getText());
        map.tapInfoWindow();
        TestServer.await(() -> (B + "second.html").equals(Screens.loadedUrl(activity)), 5000);
    }

    @Test
    public void aSecondOpeningReadsTheRouteFromItsCache() throws Exception {
        MainActivity activity = Screens.startMain();
        openMap(activity, OPEN_MAP, 6);
        // Going back leaves the map before the second opening, and since marks where the new
        // requests begin.
        activity.goBack();
        int since = TestServer.get().requests().size();

        // The extra again parameter makes this link differ from the first one; the configuration
        // is fetched again, but the route is read from the cache, so route.gpx gets no new
        // request.
        openMap(activity, OPEN_MAP + "&again=1", 6);
        assertEquals(1, TestServer.requestsTo("/map.json", since).size());
        assertEquals(0, TestServer.requestsTo("/route.gpx", since).size());

        // an older route in the cache, with an older stamp: the changed one is downloaded and drawn
        File cached = new File(CacheFiles.getGpxDir(activity), UrlHasher.hash(B + "route.gpx"));
        String route = new String(Files.readAllBytes(new File("stubs/content/route.gpx").toPath()), StandardCharsets.UTF_8);
        // Removing one track point leaves a cached route with one point fewer than the served
        // file, so the point count tells which version was drawn.
        Files.write(cached.toPath(), route.replace("<trkpt lat=\"47.3100\" lon=\"9.3900\"></trkpt>", "").getBytes(StandardCharsets.UTF_8));
        // A stamp of 0 differs from the configuration's lastchange, so the third opening downloads
        // the route once and draws the served three points.
        Files.write(new File(cached + ".lastchanged").toPath(), "0".getBytes(StandardCharsets.UTF_8));
        activity.goBack();
        GoogleMap map = openMap(activity, OPEN_MAP + "&again=2", 6);
        assertEquals(1, TestServer.requestsTo("/route.gpx", since).size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void aMapRecreatedWhileItsConfigLoadsIsDrawnOnce() {
        ActivityController<MainActivity> controller = Screens.startMainController();
        int since = TestServer.get().requests().size();
        controller.get().openInWebView(Uri.parse(OPEN_MAP));
        TestServer.await(() -> !TestServer.requestsTo("/map.json", since).isEmpty(), 5000);
        // The activity is recreated as soon as the map.json request has reached the server, so the
        // fragment is rebuilt while its configuration is loading.
        controller.recreate();

        GoogleMap[] map = new GoogleMap[1];
        ((MapView) controller.get().findViewById(R.id.mapView)).getExtendedMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The check is at least six rather than exactly six, so that a duplicate drawing does not
        // block the wait but is caught by the exact checks below.
        TestServer.await(() -> map[0].getMarkers().size() >= 6 && !map[0].getPolylines().isEmpty(), 8000);
        // a second drawing, where there is one, is as quick as the first
        long end = System.currentTimeMillis() + 1000;
        TestServer.await(() -> System.currentTimeMillis() > end, 3000);
        // Exactly six markers and one polyline after the extra second show the map was drawn once.
        assertEquals(6, map[0].getMarkers().size());
        assertEquals(1, map[0].getPolylines().size());
    }

    @Test
    public void aMapInTheBackStackLetsTheAppGoToTheBackground() {
        ActivityController<MainActivity> controller = Screens.startMainController();
        openMap(controller.get(), OPEN_MAP, 6);
        controller.get().openInWebView(Uri.parse(B + "second.html"));
        TestServer.await(() -> (B + "second.html").equals(Screens.loadedUrl(controller.get())), 5000);
        // Taking the activity to the background with the map in the back stack must finish without
        // an exception; there is no other assertion.
        controller.pause().stop().saveInstanceState(new Bundle());
    }

    @Test
    public void aBoundsMoveBeforeTheFirstLayoutWaitsForIt() throws Exception {
        MainActivity activity = Screens.startMain();
        MapConfig config = new MapConfig(activity, new JSONObject("{\"centerlat\": 50, \"centerlong\": 8, "
                + "\"deltalat\": 0.2, \"deltalong\": 0.4}"), new MapOptions(Uri.parse("moapp://openmap")));
        MapView mapView = new MapView(activity, null);
        // The camera setter is started before the view is attached or laid out, and idling the
        // looper runs its queued work at that point.
        new InitialCameraSetter(config, mapView, null).start();
        shadowOf(Looper.getMainLooper()).idle();

        ((ViewGroup) activity.findViewById(R.id.contentFrame)).addView(mapView);
        GoogleMap[] map = new GoogleMap[1];
        mapView.getExtendedMapAsync(m -> map[0] = m);
        TestServer.await(() -> map[0] != null && new LatLng(50, 8).equals(map[0].getCameraPosition().target), 5000);
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeUsesTheNightStyle() {
        MainActivity activity = Screens.startMain();
        GoogleMap map = openMap(activity, OPEN_MAP, 6);
        // With the night qualifier, the map's style JSON contains geometry entries.
        assertTrue(map.getMapStyle().json.contains("geometry"));
    }

    @Test
    public void markWaypointPostsTheMapCentreAndOpensTheRedirect() {
        MainActivity activity = Screens.startMain();
        int since = TestServer.get().requests().size();
        // A markwaypoint link carries three URLs: the map configuration, the address that receives
        // the mark and the page opened afterwards.
        openMap(activity, "moapp://markwaypoint?mapconfigURL=" + Uri.encode(B + "map.json")
                + "&markwaypointURL=" + Uri.encode(B + "waypoint") + "&redirectURL=" + Uri.encode(B + "second.html"), 6);

        View button = activity.findViewById(R.id.mapButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        TestServer.await(() -> (B + "second.html").equals(Screens.loadedUrl(activity)), 5000);
        ContentServer.Request mark = TestServer.requestsTo("/waypoint", since).get(0);
        assertEquals("POST", mark.method);
        // The map centre, the route end 47.33/9.41 as in the first test, is sent as query
        // parameters of the POST.
        assertEquals("/waypoint?latitude=47.33&longitude=9.41", mark.path);
    }
}
