/* Stand-in for Google Maps (Play services), which needs the Play services app: see README.md. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Where a camera move puts the camera.
 */
public final class CameraUpdate {
    public final CameraPosition position;
    /**
     * A move to bounds fits them to the map's size, which it has only once laid out.
     */
    public final boolean needsSize;

    CameraUpdate(CameraPosition position, boolean needsSize) {
        this.position = position;
        this.needsSize = needsSize;
    }
}
