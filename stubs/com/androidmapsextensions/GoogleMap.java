/* Stand-in for android-maps-extensions on Google Maps, which need the Play services app: it draws
 * nothing, keeps what the app adds, groups clustered markers and passes a tapped info window on to
 * its listener. See README.md. */
package com.androidmapsextensions;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /**
     * Markers of one cluster group closer than this (in degrees, on both axes) form a cluster.
     */
    static final double CLUSTER_SIZE = 0.01;

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private ClusteringSettings clustering;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker shownInfoWindow;
    private View shownInfoWindowView;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options, null);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /**
     * The markers as shown: with clustering on, markers of one group (0 and up) in the same
     * CLUSTER_SIZE cell are one cluster marker at their first marker's position.
     */
    public List<Marker> getDisplayedMarkers() {
        final Map<String, List<Marker>> cells = new LinkedHashMap<>();
        for (int i = 0; i < markers.size(); i++) {
            final Marker marker = markers.get(i);
            String key = "" + i;
            if (clustering != null && marker.getClusterGroup() >= 0) {
                // Cells are a fixed 0.01 degrees whatever the zoom, unlike the library, whose
                // clustering grid changes with the zoom level.
                key = marker.getClusterGroup() + ":" + Math.floor(marker.getPosition().latitude / CLUSTER_SIZE)
                        + ":" + Math.floor(marker.getPosition().longitude / CLUSTER_SIZE);
            }
            if (!cells.containsKey(key)) {
                cells.put(key, new ArrayList<Marker>());
            }
            cells.get(key).add(marker);
        }
        final List<Marker> displayed = new ArrayList<>();
        for (List<Marker> cell : cells.values()) {
            displayed.add(cell.size() == 1 ? cell.get(0)
                    : new Marker(this, new MarkerOptions().position(cell.get(0).getPosition()), cell));
        }
        return displayed;
    }

    public void setClustering(ClusteringSettings settings) {
        clustering = settings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * Builds the marker's info window through the adapter (null means the default window).
     */
    void showInfoWindow(Marker marker) {
        shownInfoWindow = marker;
        shownInfoWindowView = null;
        if (infoWindowAdapter != null) {
            shownInfoWindowView = infoWindowAdapter.getInfoWindow(marker);
            if (shownInfoWindowView == null) {
                shownInfoWindowView = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }

    Marker getShownInfoWindow() {
        return shownInfoWindow;
    }

    /**
     * The view of the info window shown last, or null for the default window.
     */
    public View getShownInfoWindowView() {
        return shownInfoWindowView;
    }

    /**
     * What the user's tap on the shown info window does.
     */
    public void tapInfoWindow() {
        // The library's GoogleMap has no such method.
        if (shownInfoWindow != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(shownInfoWindow);
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (update.needsSize && (view.getWidth() == 0 || view.getHeight() == 0)) {
            throw new IllegalStateException("Map size can't be 0: the map view is not laid out yet");
        }
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        // Always true here; Google Maps returns false when the style can't be parsed.
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
