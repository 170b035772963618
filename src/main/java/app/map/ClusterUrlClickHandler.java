/*
 * Opens a web page when a marker's info window is tapped. A cluster builds a list address from the
 * configured POI list URL plus the ids of its POIs, and a single POI opens its own URL. Any other
 * marker opens nothing. The result reaches the host as an Android Uri through openInWebView.
 */
package app.map;

import android.net.Uri;
import android.text.TextUtils;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.upload.HostCallback;
import app.util.ListJoiner;

/**
 * Opens URLs from pins in clusters and POIs
 */
public class ClusterUrlClickHandler implements GoogleMap.OnInfoWindowClickListener {

    private final MapConfig config;
    private final HostCallback navigator;

    public ClusterUrlClickHandler(MapConfig config, HostCallback navigator) {
        this.config = config;
        this.navigator = navigator;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        URL url = null;

        if (marker.isCluster()) {
            // With no list URL configured, taps on cluster windows do nothing.
            if (config.poiListUrl != null) {
                String urlBase = config.poiListUrl.toString();

                List<String> ids = new ArrayList<>();
                for (Marker poi : marker.getMarkers()) {
                    // Every marker inside a cluster is read as a PoiItem, and POIs with a null or
                    // empty id are left out of the id list.
                    String id = ((PoiItem) poi.getData()).id;
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    }
                }

                String newUri;
                // The ids start a new query when the base has none ("?ids=..."). Otherwise they
                // become one more parameter after the existing query ("&ids=...").
                if (TextUtils.isEmpty(config.poiListUrl.getQuery())) {
                    newUri = String.format("%s?ids=%s", urlBase, ListJoiner.join(ids, ","));
                } else {
                    newUri = String.format("%s&ids=%s", urlBase, ListJoiner.join(ids, ","));
                }
                try {
                    url = new URL(newUri);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        } else if (marker.getData() instanceof PoiItem) {
            url = ((PoiItem) marker.getData()).url;
        }

        if (url != null) {
            // The navigator takes an android.net.Uri, so the java.net.URL is converted through its
            // string form.
            final Uri uri = Uri.parse(url.toString());
            uri.toString();
            navigator.openInWebView(uri);
        }
    }
}
