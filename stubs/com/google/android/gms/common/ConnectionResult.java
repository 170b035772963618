/* Stand-in for Google Play services, which needs the Play services app: see README.md. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Why a connection failed; the stand-in offers no resolution.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        // Always false here; Play services gives true when the error has a resolution.
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution");
    }

    public int getErrorCode() {
        return errorCode;
    }
}
