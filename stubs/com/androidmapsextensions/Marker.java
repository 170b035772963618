/* Stand-in for android-maps-extensions on Google Maps, which need the Play services app: it draws
 * nothing, keeps what the app adds, groups clustered markers and passes a tapped info window on to
 * its listener. See README.md. */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

/**
 * A marker the app added, or a cluster of such markers.
 */
public class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private final List<Marker> markers;

    Marker(GoogleMap map, MarkerOptions options, List<Marker> markers) {
        this.map = map;
        this.options = options;
        this.markers = markers;
    }

    public boolean isCluster() {
        return markers != null;
    }

    /**
     * The markers of a cluster.
     */
    public List<Marker> getMarkers() {
        return markers != null ? markers : Collections.<Marker>emptyList();
    }

    public Object getData() {
        return options.data;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    int getClusterGroup() {
        return options.clusterGroup;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getShownInfoWindow() == this;
    }
}
