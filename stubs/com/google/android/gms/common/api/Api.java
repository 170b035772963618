/* Stand-in for Google Play services, which needs the Play services app: see README.md. */
package com.google.android.gms.common.api;

/**
 * An API a client can be built with.
 */
public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
