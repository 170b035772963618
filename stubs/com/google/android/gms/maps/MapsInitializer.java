/* Stand-in for Google Maps (Play services), which needs the Play services app: see README.md. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /**
     * Nothing to initialise: the stand-in draws no map.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
