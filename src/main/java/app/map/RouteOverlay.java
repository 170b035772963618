/*
 * Once the map is ready, reads the point at the camera's centre and, on a background thread, POSTs
 * it to the second URL of the triple as query parameters, logging only the response code. Back on
 * the main thread it hides the progress shown at the start and opens the third URL in the host's
 * web view, unless destroy was called in the meantime. A failed request is only logged, so the
 * redirect still opens.
 */
package app.map;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.data.ServerRequest;
import app.upload.HostCallback;
import config.AppSettings;

/**
 * The route button of the mark-waypoint mode: it posts the centre of the map to the mark-waypoint
 * URL (as latitude and longitude parameters) and then opens the redirect URL.
 */
public class RouteOverlay {

    private final Context context;
    private final AppSettings settings;
    private final HostCallback host;
    private final MapView mapView;
    private final UrlTriple urls;
    /**
     * Read in the runnable posted to the main thread; once true, the redirect no longer opens.
     */
    private boolean destroyed;

    public RouteOverlay(Context context, AppSettings settings, HostCallback host, MapView mapView, UrlTriple urls) {
        this.context = context;
        this.settings = settings;
        this.host = host;
        this.mapView = mapView;
        this.urls = urls;
    }

    public void show() {
        mapView.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // target is the point at the centre of the visible map.
                markWaypoint(map.getCameraPosition().target);
            }
        });
    }

    private void markWaypoint(final LatLng target) {
        // Shown before the thread starts; the posted runnable hides it on every path, including a
        // skipped or failed request.
        host.showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a mark URL or a target the POST is skipped, but the main-thread step
                // below still runs.
                if (urls.second != null && target != null) {
                    try {
                        // For example, a mark URL ending in ?a=1 with a target of 52.5, 13.4 ends
                        // in ?a=1&latitude=52.5&longitude=13.4; "" + double uses Double.toString.
                        final URL url = new URL(Uri.parse(urls.second.toString()).buildUpon()
                                .appendQueryParameter("latitude", "" + target.latitude)
                                .appendQueryParameter("longitude", "" + target.longitude).build().toString());
                        final HttpURLConnection con = ServerRequest.RequestFactory.openConnection(context, settings, null, url,
                                connection -> connection.setRequestMethod("POST"));
                        // getResponseCode sends the request and waits for the answer; the body is
                        // never read.
                        Log.i("RouteOverlay", "Marked waypoint: " + con.getResponseCode());
                        con.disconnect();
                    } catch (IOException e) {
                        Log.e("RouteOverlay", "Could not mark waypoint", e);
                    }
                }
                // The host's views must be touched on the main thread, hence the post to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        host.hideProgress();
                        if (!destroyed && urls.third != null) {
                            host.openInWebView(Uri.parse(urls.third.toString()));
                        }
                    }
                });
            }
        }).start();
    }

    public void destroy() {
        destroyed = true;
    }
}
