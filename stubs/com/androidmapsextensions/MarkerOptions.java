/* Stand-in for android-maps-extensions on Google Maps, which need the Play services app: it draws
 * nothing, keeps what the app adds, groups clustered markers and passes a tapped info window on to
 * its listener. See README.md. */
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    Object data;
    LatLng position;
    String title;
    String snippet;
    int clusterGroup;
    BitmapDescriptor icon;

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions clusterGroup(int clusterGroup) {
        this.clusterGroup = clusterGroup;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
