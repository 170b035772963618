/* Stand-in for android-maps-extensions on Google Maps, which need the Play services app: it draws
 * nothing, keeps what the app adds, groups clustered markers and passes a tapped info window on to
 * its listener. See README.md. */
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
