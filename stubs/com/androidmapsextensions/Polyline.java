/* Stand-in for android-maps-extensions on Google Maps, which need the Play services app: it draws
 * nothing, keeps what the app adds, groups clustered markers and passes a tapped info window on to
 * its listener. See README.md. */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Polyline {
    private final PolylineOptions options;

    Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }
}
