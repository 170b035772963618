/* Stand-in for Google Play services, which needs the Play services app: see README.md. */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Hands location requests on to Android's LocationManager: the GPS provider for high accuracy,
 * the network provider otherwise. In mock mode, setMockLocation delivers the given fix.
 */
public class FusedLocationProviderApi {
    private LocationListener listener;
    private boolean mockMode;

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        this.listener = listener;
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        final android.location.LocationListener updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        // a new request for the same listener replaces the former one
        final android.location.LocationListener former = client.locationUpdates.put(listener, updates);
        if (former != null) {
            manager.removeUpdates(former);
        }
        manager.requestLocationUpdates(provider, request.getInterval(), 0, updates, Looper.getMainLooper());
    }

    public void setMockMode(GoogleApiClient client, boolean isMockMode) {
        mockMode = isMockMode;
    }

    public void setMockLocation(GoogleApiClient client, Location location) {
        // Mock fixes reach only the latest listener here, while Play services delivers them to
        // every active request.
        if (mockMode && listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
