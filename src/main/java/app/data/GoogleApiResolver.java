package app.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import app.upload.HostCallback;

/**
 * Helper that maintains the state of some app to resolve something the user can handle with an intent.
 */
public abstract class GoogleApiResolver {

    /**
     * Key is prefixed with the class name to avoid clashing with other state saved in the same
     * Bundle.
     */
    private static final String resolvingErrorKey = GoogleApiResolver.class.getName() + ".resolving_google_api_error";
    protected final Activity activity;
    protected final HostCallback host;

    private final int requestCode;
    private boolean resolving;

    public GoogleApiResolver(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        // The activity must implement HostCallback, otherwise the constructor throws
        // ClassCastException.
        this.host = (HostCallback) activity;
    }

    public void resolve(ConnectionResult result) {
        // Ignores further failures while a resolution or error dialog is already in progress, so
        // only one is shown at a time.
        if (resolving) {
            return;
        }
        /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */
        if (result.hasResolution()) {
            try {
                // Set before starting so a failure callback arriving meanwhile is ignored.
                resolving = true;
                result.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException e) {
                // No resolution is under way, so later failures are resolved again.
                resolving = false;
                onResolutionFailed();
            }
        } else {
            /*
	         * If no resolution is available, display a dialog to the
	         * user with the error.
	         */
            resolving = true;
            final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, requestCode);
            dialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing the error dialog is the only point that ends this
                            // resolution.
                            resolving = false;
                        }
                    });
            dialog.show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode) {
        // Results for other request codes are ignored and leave the flag unchanged.
        if (requestCode == this.requestCode) {
            resolving = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!isConnected() && !isConnecting()) {
                    onResolutionFailed();
                }
            }
        }
    }

    protected abstract void onResolutionFailed();

    protected abstract void onConnected();

    protected abstract boolean isConnecting();

    protected abstract boolean isConnected();

    protected abstract void onConnectionHint(Bundle bundle);

    protected abstract void onConnectionSuspended(int i);

    public void restoreState(final Bundle savedInstanceState) {
        // Restores the flag across recreation so a resolution started before a configuration
        // change is not started twice.
        resolving = savedInstanceState != null && savedInstanceState.getBoolean(resolvingErrorKey, false);
    }

    public void saveState(Bundle outState) {
        outState.putBoolean(resolvingErrorKey, resolving);
    }

    public void startResolution() {
        // Calls onResolutionFailed only when no resolution is in progress.
        if (!resolving) {
            onResolutionFailed();
        }
    }

    public void onFinish() {
        onConnected();
    }

    public class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnected(Bundle connectionHint) {
            onConnectionHint(connectionHint);
        }

        @Override
        public void onConnectionSuspended(int i) {
            GoogleApiResolver.this.onConnectionSuspended(i);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            resolve(result);
        }
    }
}
