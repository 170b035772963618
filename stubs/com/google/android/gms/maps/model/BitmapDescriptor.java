/* Stand-in for Google Maps (Play services), which needs the Play services app: see README.md. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon: a bitmap, or the default pin in a hue.
 */
public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
