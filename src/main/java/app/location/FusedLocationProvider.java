/*
 * Supplies device locations from the Google Play services fused provider to callers that pass in a
 * Handler. requestLocationUpdates registers this object as a listener on the GoogleApiClient. Each
 * fix arrives in onLocationChanged, is cached in lastLocation and is posted to every handler that
 * sendLastLocation queued while no fresh fix existed. The connection hooks inherited from
 * GoogleApiResolver drive the client and, on a connection hint, ask the host for permissions. When
 * ArrayConstants.values is set, the client enters mock mode and a timer feeds it a fixed position
 * every 10 seconds.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.data.GoogleApiResolver;
import app.di.ArrayConstants;

public class FusedLocationProvider extends GoogleApiResolver implements LocationListener, LastLocationSender {

    private static final String TAG;
    private final GoogleApiClient client;

    /**
     * Created by startMockLocation and cancelled by cancelPending; it stays null until mock mode
     * starts, which is why cancelPending checks it.
     */
    private Timer timer;

    /**
     * Guards pendingHandlers, which both the listener callback and sendLastLocation touch;
     * lastLocation is read and written outside this lock.
     */
    private final Object lock;
    private Location lastLocation;
    /**
     * Handlers waiting for the next fix. Each entry gets one message and is then dropped, so a
     * handler added twice gets two messages.
     */
    private final List<Handler> pendingHandlers;

    static {
        TAG = "FusedLocationProvider";
    }
    /**
     * One ConnectionCallbacks object serves as both the connection listener and the failure
     * listener; the client is only built here, not connected.
     */
    public FusedLocationProvider(Activity activity, int requestCode) {
        super(activity, requestCode);
        lock = new Object();
        pendingHandlers = new ArrayList<>();

        final ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks();
        client = new GoogleApiClient.Builder(activity, connectionCallbacks, connectionCallbacks)
                .addApi(LocationServices.API)
                .build();
    }
    /**
     * Stops the mock timer and forgets all queued handlers, so those handlers never receive a
     * message.
     */
    private void cancelPending() {
        if (timer != null) {
            timer.cancel();
        }

        synchronized (lock) {
            pendingHandlers.clear();
        }
    }

    /**
     * Schedules a task with no delay and a 10000 ms period. The task pushes a fixed position into
     * the client as a mock fix, using ArrayConstants.values index 0 as latitude and index 1 as
     * longitude. Wall-clock and elapsed-realtime stamps are set on each tick, so every pushed fix
     * is dated when it is sent.
     */
    private void startMockLocation() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Location location = new Location("FAKE");

                location.setLatitude(ArrayConstants.values[0]);
                location.setLongitude(ArrayConstants.values[1]);
                location.setAccuracy(10f);
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

                // Permission is checked on every tick; without fine or coarse location the tick
                // only logs, and the timer keeps running.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Unable to enable mock location mode due to lacking permissions");
                } else {
                    Log.w(TAG, "Enabling mock location mode");
                    LocationServices.FusedLocationApi.setMockLocation(client, location);
                }
            }
        }, 0, 10000L);
    }

    /**
     * Stores the fix first, then posts it to all queued handlers under the lock and empties the
     * queue. A handler queued during delivery blocks on the lock, is added after the clear and so
     * waits for the following fix.
     */
    @Override
    public void onLocationChanged(final Location location) {
        lastLocation = location;

        synchronized (lock) {
            for (Handler handler : pendingHandlers) {
                handler.sendMessage(LocationMessageCallback.toMessage(lastLocation));
            }
            pendingHandlers.clear();
        }
    }

    /**
     * When the inherited resolution fails, a connection attempt is still started.
     */
    @Override
    protected void onResolutionFailed() {
        client.connect();
    }

    /**
     * On connection, the mock timer and queued handlers are dropped and the client is disconnected
     * again.
     */
    @Override
    protected void onConnected() {
        cancelPending();
        client.disconnect();
    }

    @Override
    protected boolean isConnecting() {
        return client.isConnecting();
    }

    @Override
    protected boolean isConnected() {
        return client.isConnected();
    }

    /**
     * Builds the permission list, putting notification permission first on API 33 and above, then
     * coarse and fine location. When the rationale dialog is shown, only its OK button sends the
     * request, and the early return keeps it from being sent a second time.
     */
    @Override
    protected void onConnectionHint(Bundle hint) {

        final List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        // Explain the request first when the system asks for a rationale
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
            alertDialogBuilder.setTitle("Zugriff auf aktuellen Standort erlauben?")
                    .setMessage("Inhalte rund um den aktuellen Standort können dargestellt und mit Distanzangabe angezeigt werden.");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    host.requestPermissions(permissions.toArray(new String[0]));
                }
            });
            alertDialogBuilder.show();

            return;
        }

        host.requestPermissions(permissions.toArray(new String[0]));
    }
    /**
     * Nothing happens on suspension.
     */
    @Override
    protected void onConnectionSuspended(int cause) {

    }

    /**
     * With location services on, a cached fix younger than 10 seconds is sent at once; an older or
     * missing one makes the handler wait for the next fix, unless no location permission lets one
     * come, when the cached fix is sent. With location services off, null is sent.
     */
    @Override
    public void sendLastLocation(Context context, Handler handler) {
        if (isLocationEnabled(context)) {
            // Freshness is measured against wall-clock time. A fix stamped 4000 ms ago is sent at
            // once; one stamped 12000 ms ago sends the handler into the queue, or to the
            // cached-fix branch when permission is missing.
            if (lastLocation != null && (System.currentTimeMillis() - lastLocation.getTime()) < 10000L) {
                handler.sendMessage(LocationMessageCallback.toMessage(lastLocation));

            } else if (lacksLocationPermission(context)) {
                // The cached fix sent here may be stale or null.
                handler.sendMessage(LocationMessageCallback.toMessage(lastLocation));

            } else {
                // A queued handler is answered by onLocationChanged or silently dropped by
                // cancelPending.
                synchronized (lock) {
                    pendingHandlers.add(handler);
                }
            }

        } else {
            handler.sendMessage(LocationMessageCallback.toMessage(null));
        }
    }
    /**
     * Neither fine nor coarse location is granted; -1 is the denied result.
     */
    private static boolean lacksLocationPermission(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == -1
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == -1;
    }

    /**
     * Returns without doing anything unless fine or coarse location is granted.
     */
    public void requestLocationUpdates() {
        if (lacksLocationPermission(activity)) {
            Log.w(TAG, "requestLocationUpdates: Called without ACCESS_(FINE|COARSE)_LOCATION permission");
            return;
        }

        // The 10000 ms interval equals the freshness window used by sendLastLocation.
        final LocationRequest request = LocationRequest.create()
                .setInterval(10000L)
                .setPriority(100);

        final FusedLocationProviderApi locationApi = LocationServices.FusedLocationApi;
        locationApi.requestLocationUpdates(client, request, this);

        // A configured fixed position switches the client into mock mode
        if (ArrayConstants.values != null) {
            // Mock mode is switched on before the timer starts feeding positions.
            locationApi.setMockMode(client, true);
            startMockLocation();
        }
    }
    /**
     * On API 28 and above, LocationManager is asked directly. Below that, the secure LOCATION_MODE
     * setting is read, and a missing value defaults to 0, which counts as off.
     */
    public static boolean isLocationEnabled(final Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
        } else {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0)
                    != 0;
        }
    }


    /**
     * toMessage wraps a possibly null Location in Message.obj. handleMessage unwraps it, passes it
     * to onLocation and returns true, so the message counts as handled.
     */
    public static abstract class LocationMessageCallback implements Handler.Callback {
        public static Message toMessage(final Location location) {
            final Message message = new Message();
            message.obj = location;
            return message;
        }

        @Override
        public final boolean handleMessage(final Message message) {
            onLocation((Location) message.obj);
            return true;
        }

        public abstract void onLocation(final Location location);
    }

}
