/* Stand-in for Google Maps (Play services), which needs the Play services app: see README.md. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Where a camera move puts the camera.
 */
public final class CameraUpdate {
    public final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
