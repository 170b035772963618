package app.map;

import android.location.Location;
import android.view.ViewTreeObserver;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

/**
 * Moves the camera once, either to the config bounds or to the given location.
 */
public class InitialCameraSetter {

    private final Location location;
    private final MapView mapView;
    private final MapConfig config;

    public InitialCameraSetter(MapConfig config, MapView mapView, Location location) {
        this.config = config;
        this.mapView = mapView;
        this.location = location;
    }


    public void start() {
        moveCameraWhenLaidOut();
    }

    public void onDetach() {
    }

    /**
     * Moving to newLatLngBounds throws IllegalStateException before the map view has a size, so
     * the move is retried after the first layout.
     */
    private void moveCameraWhenLaidOut() {
        moveCamera();
    }

    private void moveCamera() {
        mapView.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                CameraUpdate update = null;
                // Config bounds take priority; the location is used only when there is no config.
                if (config == null && location != null) {
                    // Zoom level 15 shows a street-level view around the location.
                    update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                } else if (config != null) {
                    // Padding 0 fits the bounds exactly to the view edges; moving there needs the
                    // view already laid out.
                    update = CameraUpdateFactory.newLatLngBounds(config.bounds, 0);
                }

                if (update != null) {
                    // The move throws in this callback, not in moveCameraWhenLaidOut, as the map
                    // is handed over later.
                    try {
                        map.moveCamera(update);
                    } catch (IllegalStateException e) {
                        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removed first so the camera is moved only once, not on every
                                // later layout pass.
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                moveCamera();
                            }
                        });
                    }
                }
            }
        });
    }
}
