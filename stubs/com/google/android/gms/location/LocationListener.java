/* Stand-in for Google Play services, which needs the Play services app: see README.md. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
