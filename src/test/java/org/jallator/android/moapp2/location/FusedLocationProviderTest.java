/*
 * Checks how the device location reaches page loads and how the start asks for location
 * permission. The first test grants the permissions the start asked for and feeds simulated
 * locations through the location manager's shadow. It then reloads the tab and reads the extra
 * headers of the web view's last load. The second test makes the platform ask for a rationale for
 * fine location and checks that the rationale dialog comes first, with the permission request made
 * only after its positive button.
 */
package org.jallator.android.moapp2.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.jallator.android.moapp2.Screens;
import org.jallator.android.moapp2.TestServer;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.jallator.android.moapp2.webview.WebViewFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FusedLocationProviderTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void onceGrantedTheDevicesLocationReachesTheNextPageLoad() {
        MainActivity activity = Screens.startMain();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The start asks for several permissions, and the second one it asks for is coarse
        // location.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The shadow grants the permissions before the activity is given the result, so when the
        // activity checks them they already read as granted.
        activity.onRequestPermissionsResult(request.requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.33);
        fix.setLongitude(9.41);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        // Idling runs the main looper's queued tasks, so the simulated location is delivered
        // before the reload.
        shadowOf(Looper.getMainLooper()).idle();

        activity.handleUriAction(WebViewFragment.ReloadAction.TabReload);
        // The await idles the looper on which the reload runs, and it waits until a load carries a
        // latitude header.
        TestServer.await(() -> headers(activity) != null && headers(activity).containsKey("Moapp-Latitude"), 5000);
        assertEquals("47.33", headers(activity).get("Moapp-Latitude"));
        assertEquals("9.41", headers(activity).get("Moapp-Longitude"));
        // Both fine and coarse location were granted, so the authorization reads as fine.
        assertEquals("fine", headers(activity).get("Moapp-Gps-Authorization"));

        // a fix older than 10 seconds: the next load waits for a fresh one
        Location stale = new Location(fix);
        stale.setLatitude(1);
        // Sixty seconds old by wall-clock time, well past the ten-second limit the comment above
        // names, so this location counts as stale.
        stale.setTime(System.currentTimeMillis() - 60000);
        // updates come at most every 10 seconds of elapsed time
        stale.setElapsedRealtimeNanos(20_000_000_000L);
        locations.simulateLocation(stale);
        shadowOf(Looper.getMainLooper()).idle();
        activity.handleUriAction(WebViewFragment.ReloadAction.TabReload);
        // This reload finds only the stale location, so it is expected to wait instead of sending
        // latitude 1.
        shadowOf(Looper.getMainLooper()).idle();
        Location fresh = new Location(fix);
        fresh.setLatitude(47.5);
        fresh.setElapsedRealtimeNanos(40_000_000_000L);
        locations.simulateLocation(fresh);
        // The fresh location comes twenty seconds of elapsed time after the stale one; the header
        // reads 47.5 only once the waiting load has used it.
        TestServer.await(() -> "47.5".equals(headers(activity).get("Moapp-Latitude")), 5000);
    }

    private static Map<String, String> headers(MainActivity activity) {
        // These are the extra headers that the shown web view's last load was given.
        return shadowOf(Screens.webView(activity)).getLastAdditionalHttpHeaders();
    }

    @Test
    public void theRationaleComesBeforeTheRequest() {
        // The rationale flag is set before the start because the start reads it to choose between
        // showing the rationale and asking for permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity activity = Screens.startMain();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Zugriff auf aktuellen Standort erlauben?", shadowOf(rationale).getTitle().toString());
        // While the rationale shows, no permission has been requested yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button, a request is made whose third entry is fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[2]);
    }
}
