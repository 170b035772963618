/*
 * Checks that DownloadBroadcastReceiver passes a download to the system download manager. The
 * receive helper sends it an intent with a fixed URL and a file-name extra, then returns the
 * download manager's shadow, which the tests use to count and read the queued requests.
 */
package org.jallator.android.moapp2.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadBroadcastReceiverTest {
    private static final String URL = "http://127.0.0.1:18080/route.gpx";

    private static ShadowDownloadManager receive(String filename) {
        Context context = RuntimeEnvironment.getApplication();
        new DownloadBroadcastReceiver().onReceive(context, new Intent().setData(Uri.parse(URL))
                .putExtra(DownloadBroadcastReceiver.Companion.getExtraFilename(), filename));
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void enqueuesTheFileWithTheSessionCookie() {
        CookieManager.getInstance().setCookie(URL, "session=abc");
        // A name that contains a parent step is still accepted, and the destination is expected to
        // end in only its last segment.
        ShadowDownloadManager manager = receive("sub/../route.gpx");
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(Uri.parse(URL), request.getUri());
        // The cookie set for this URL is expected as the first request header, so the download
        // carries the web session.
        assertEquals("Cookie", request.getRequestHeaders().get(0).first);
        assertEquals("session=abc", request.getRequestHeaders().get(0).second);
        assertEquals("route.gpx", request.getDestination().getLastPathSegment());
    }

    @Test
    public void refusesBadFileNames() {
        // An empty name, a bare parent step, and a name that ends in a parent step are each
        // expected to queue nothing.
        for (String name : new String[]{"", "..", "a/.."}) {
            assertEquals(0, receive(name).getRequestCount());
        }
    }
}
