/*
 * Feeds Firebase messaging intents straight into FcmMessagingService through Robolectric and
 * checks what it posts or stores. Data messages become notifications on the general channel, with
 * a title, text, a downloaded large icon and a tap intent for MainActivity, and missing or
 * unusable values fall back. New-token intents update the kept token, and sendTokenToServer posts
 * the current and former tokens to the test server's token address.
 */
package org.jallator.android.moapp2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.jallator.android.moapp2.Screens;
import org.jallator.android.moapp2.TestServer;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import config.AppSettings;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Delivers a data message to the service as the host does, and returns the posted notifications.
     */
    private List<Notification> deliver(String... data) {
        // The action is the one the messaging service receives data messages under, and each key
        // and value pair becomes an intent extra.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are read in pairs, key then value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // startCommand(0, 1) passes no flags and start id 1, handing the intent to the service as
        // a delivered message.
        Robolectric.buildService(FcmMessagingService.class, message).create().startCommand(0, 1);
        // The list holds every notification posted in this test so far, not only the newest.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessageBecomesANotificationThatOpensItsUrl() throws Exception {
        // Starting the test server first lets the service download the icon.
        TestServer.get();
        Notification notification = deliver("title", "Hallo", "body", "Neuigkeiten", "img", TestServer.BASE + "icon.png",
                "openurl", TestServer.BASE + "second.html").get(0);

        assertEquals("channel_general", notification.getChannelId());
        assertEquals("Hallo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Neuigkeiten", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The large icon is the downloaded image, checked by its width of 32 pixels.
        assertEquals(32, notification.getLargeIcon().getBitmap().getWidth());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(TestServer.BASE + "second.html", open.getDataString());

        // the running main screen (single top) gets the tap and opens the page
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, context.getPackageManager().getActivityInfo(open.getComponent(), 0).launchMode);
        ActivityController<MainActivity> main = Screens.startMainController();
        // newIntent hands the tap to the already running activity, as single top launch mode does.
        main.newIntent(open);
        TestServer.await(() -> (TestServer.BASE + "second.html").equals(Screens.loadedUrl(main.get())), 5000);
    }

    @Test
    public void theFallbacksOfTitleImageAndUrl() {
        Notification notification = deliver("body", "Ohne Titel", "openurl", "kein URL").get(0);
        // Without a title the service id demo is shown, without an image a large icon is still
        // set, and an unusable openurl gives no tap intent.
        assertEquals("demo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());
        assertNull(notification.contentIntent);

        // After this second delivery there is one notification in total.
        assertEquals(1, deliver("title", "Ohne Text").size());
    }

    @Test
    public void aNewTokenIsKeptAndSentToTheTokenUrl() throws Exception {
        for (String token : new String[]{"token-1", "token-2"}) {
            Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token);
            Robolectric.buildService(FcmMessagingService.class, newToken).create().startCommand(0, 1);
        }
        // Only the newest token is current.
        assertEquals("token-2", FcmMessagingService.getFcmToken());

        int since = TestServer.get().requests().size();
        // The pattern matches any URL on the test server's address.
        AppSettings settings = new AppSettings(new org.json.JSONObject("{\"url_patterns\": [\"http://127\\\\.0\\\\.0\\\\.1:18080/.*\"]}"));
        FcmMessagingService.sendTokenToServer(context, settings);
        ContentServer.Request request = TestServer.requestsTo("/token", since).get(0);
        assertEquals("POST", request.method);
        assertEquals("token-2", request.headers.get("moapp-device-token"));
        // The earlier token goes out as a JSON array in a header of its own.
        assertEquals("[\"token-1\"]", request.headers.get("moapp-former-device-tokens"));
        assertTrue(request.headers.containsKey("moapp-current-conf-date"));
    }
}
