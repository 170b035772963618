/*
 * Checks which headers ServerRequest.RequestFactory.buildHeaders builds for a URL. The headers
 * helper builds them from fixed settings with two URL patterns, and each test reads single entries
 * from the returned map. The tests expect headers only when a whole URL matches a pattern, and a
 * first-configuration flag when the settings are null. They also expect stored local data, former
 * device tokens and location values to be taken from app state that a test sets just before the
 * call that reads it.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import org.jallator.android.moapp2.push.FcmMessagingService;
import org.jallator.android.moapp2.webview.WebViewFragment;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Map;

import config.AppSettings;

/**
 * The rules the Moapp request headers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Map<String, String> headers(Location location, String url) throws Exception {
        // The patterns are regular expressions inside JSON inside a Java literal, so each dot
        // needs four backslashes: Java turns them into two, JSON into one, and the regex then
        // matches a literal dot.
        AppSettings settings = new AppSettings(new JSONObject(
                "{\"conf_date\": \"2026-12-01\", \"url_patterns\": [\"https://example\\\\.org/.*\", \"http://other\\\\.org/app\"]}"));
        return ServerRequest.RequestFactory.buildHeaders(context, settings, location, new URL(url));
    }

    @Test
    public void onlyConfiguredUrlsGetTheHeaders() throws Exception {
        assertEquals("2026-12-01", headers(null, "https://example.org/page").get("Moapp-Current-Conf-Date"));
        assertEquals("demo", headers(null, "http://other.org/app").get("Moapp-Service-Id"));
        // The pattern for this host has no trailing wildcard, so a longer path matches no pattern
        // and the map is empty; a matching prefix is not enough.
        assertTrue(headers(null, "http://other.org/app/more").isEmpty());
        // A configured URL that appears only in the query of another host does not count, so the
        // match is made against the whole URL.
        assertTrue(headers(null, "https://evil.org/?https://example.org/").isEmpty());

        // With null settings there are no patterns, yet any URL gets headers: the
        // first-configuration flag is set and no configuration date is sent.
        Map<String, String> first = ServerRequest.RequestFactory.buildHeaders(context, null, null, new URL("https://any.org/"));
        assertEquals("1", first.get("Moapp-First-Conf"));
        assertFalse(first.containsKey("Moapp-Current-Conf-Date"));
    }

    @Test
    public void storedLocalDataIsSentBack() throws Exception {
        assertFalse(headers(null, "https://example.org/").containsKey("Moapp-Local-Data"));
        // The data is stored under the preferences name the web view fragment gives, and commit
        // writes it before the next call reads it.
        context.getSharedPreferences(WebViewFragment.Companion.getPreferencesArgKey(), Context.MODE_PRIVATE)
                .edit().putString("moapp-local-data", "{\"a\":1}").commit();
        assertEquals("{\"a\":1}", headers(null, "https://example.org/").get("Moapp-Local-Data"));
    }

    @Test
    public void formerTokensAreTheOnesBeforeTheCurrent() throws Exception {
        DeviceTokenStore.addToken(context, "old");
        FcmMessagingService.setFcmToken("old");
        // Only one token is stored and it is the current one, so there are no former tokens to
        // send.
        assertFalse(headers(null, "https://example.org/").containsKey("Moapp-Former-Device-Tokens"));

        DeviceTokenStore.addToken(context, "new");
        FcmMessagingService.setFcmToken("new");
        Map<String, String> headers = headers(null, "https://example.org/");
        assertEquals("new", headers.get("Moapp-Device-Token"));
        // The former-token list is a JSON array that holds the earlier token and leaves out the
        // current one.
        assertEquals("[\"old\"]", headers.get("Moapp-Former-Device-Tokens"));
    }

    @Test
    public void aLocationSendsItsPositionAndThePermissionState() throws Exception {
        assertFalse(headers(null, "https://example.org/").containsKey("Moapp-Latitude"));
        Location location = new Location("gps");
        location.setLatitude(47.5);
        location.setLongitude(9.25);
        assertEquals("47.5", headers(location, "https://example.org/").get("Moapp-Latitude"));
        // No location permission has been granted yet, so the state reads as not determined;
        // granting only coarse location changes it to coarse.
        assertEquals("notdetermined", headers(location, "https://example.org/").get("Moapp-Gps-Authorization"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("coarse", headers(location, "https://example.org/").get("Moapp-Gps-Authorization"));
    }
}
