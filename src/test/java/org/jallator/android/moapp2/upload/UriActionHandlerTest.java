/*
 * Hands links to the running main activity through openInWebView and checks what each one
 * produces: a page load, a started intent, a dialog, a stored setting or a request to the test
 * server. moapp links choose their action by host, such as openwebview, switchconfig, openreader,
 * playmedia, share, addaddress, addevent and uploadimage. Other schemes go to other apps, and a
 * moapp link without its required parameter does nothing. Started activities are read from the
 * Robolectric shadow, and server requests are counted from an index taken before the action.
 */
package org.jallator.android.moapp2.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.jallator.android.moapp2.R;
import org.jallator.android.moapp2.Screens;
import org.jallator.android.moapp2.TestServer;
import org.jallator.android.moapp2.broadcastreceiver.DownloadBroadcastReceiver;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.jallator.android.moapp2.webview.StandaloneWebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.di.PreferenceSettings;
import server.ContentServer;

/**
 * Each link, handed to the running app as a page hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class UriActionHandlerTest {
    private static final String B = TestServer.BASE;

    /**
     * Polls until an activity start is recorded, then removes it from the shadow's queue, so each
     * call returns the next start in order.
     */
    private static Intent nextStarted(MainActivity activity) {
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webViewLinksOpenInTheAppAnotherAppOrTheStandaloneView() {
        MainActivity activity = Screens.startMain();

        activity.openInWebView(Uri.parse("moapp://openwebview?url=" + Uri.encode(B + "second.html")));
        TestServer.await(() -> (B + "second.html").equals(Screens.loadedUrl(activity)), 5000);

        // mode=external sends the page to another app with ACTION_VIEW instead of loading it here.
        activity.openInWebView(Uri.parse("moapp://openwebview?mode=external&url=" + Uri.encode(B + "index.html")));
        Intent external = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(B + "index.html", external.getDataString());

        // mode=standalone starts StandaloneWebViewActivity with the page as a Uri extra.
        activity.openInWebView(Uri.parse("moapp://openwebview?mode=standalone&url=" + Uri.encode(B + "index.html")));
        Intent standalone = nextStarted(activity);
        assertEquals(StandaloneWebViewActivity.class.getName(), standalone.getComponent().getClassName());
        assertEquals(Uri.parse(B + "index.html"), standalone.getParcelableExtra(StandaloneWebViewActivity.Companion.getUri()));

        // A tel link is not loaded but handed to another app with its data unchanged.
        activity.openInWebView(Uri.parse("tel:+41710000000"));
        assertEquals("tel:+41710000000", nextStarted(activity).getDataString());

        // a link that lacks its required parameter does nothing
        activity.openInWebView(Uri.parse("moapp://openwebview"));
        activity.openInWebView(Uri.parse("moapp://openmap"));
        activity.openInWebView(Uri.parse("moapp://uploadimage?uploadURL=" + Uri.encode(B + "upload")));
        // Running pending fragment transactions makes any fragment change from the three links
        // visible before the checks.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(B + "second.html", Screens.loadedUrl(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchConfigStoresTheSettingsAndRestartsOnThem() {
        MainActivity activity = Screens.startMain();
        activity.openInWebView(Uri.parse(B + "second.html"));
        int since = TestServer.get().requests().size();

        // The switchconfig link carries a new service id and a settings URL with its own query.
        activity.openInWebView(Uri.parse("moapp://switchconfig?service_id=other&tabsettings_url="
                + Uri.encode(B + "other.json?v=2")));

        // The service id is stored at once, before the test waits for the settings request.
        assertEquals("other", PreferenceSettings.getSettingOrNull(activity, "com.jallator.android.moapp2.SERVICE_ID"));
        TestServer.await(() -> TestServer.requestsTo("/other.json", since).size() > 0, 5000);
        ContentServer.Request request = TestServer.requestsTo("/other.json", since).get(0);
        assertEquals("/other.json?v=2", request.path);
        assertEquals("other", request.headers.get("moapp-service-id"));
        // The request is sent under the new service id and marked as a first configuration with
        // moapp-first-conf set to 1.
        assertEquals("1", request.headers.get("moapp-first-conf"));

        // the new service's first page is the root, in the new service's colours (none)
        TestServer.await(() -> (B + "second.html?service=other").equals(Screens.loadedUrl(activity)), 5000);
        // The back stack is emptied, and with no colours in the new settings the menu button has
        // no tint and the toolbar no background.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(((ImageButton) activity.findViewById(R.id.menuButton)).getColorFilter());
        assertNull(activity.findViewById(R.id.mainToolbar).getBackground());
    }

    @Test
    public void theQrScannersResultOpensItsPage() {
        ActivityController<MainActivity> controller = Screens.startMainController();
        MainActivity activity = controller.get();

        activity.openInWebView(Uri.parse("moapp://openreader"));
        // openreader starts the scanner for a result; the test takes that pending request and
        // answers it with the scanned URL.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", B + "second.html"));
        // The activity goes through pause and resume before the test waits for the scanned page.
        controller.pause().resume();
        TestServer.await(() -> (B + "second.html").equals(Screens.loadedUrl(activity)), 5000);
    }

    @Test
    public void playMediaOffersTheAppsForTheType() {
        MainActivity activity = Screens.startMain();
        // Registers two apps that can view an image/png at the icon URL.
        for (String app : new String[]{"com.example.viewer", "com.example.gallery"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Show";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(B + "icon.png"), "image/png"), info);
        }

        activity.openInWebView(Uri.parse("moapp://playmedia?mime_type=image/png&url=" + Uri.encode(B + "icon.png")));
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Of the two apps, the gallery becomes the chooser's target intent and the other is its
        // single initial intent.
        assertEquals(new ComponentName("com.example.gallery", "com.example.gallery.Show"), target.getComponent());
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    @Test
    public void shareOffersToOpenInTheAppAndToDownload() {
        MainActivity activity = Screens.startMain();

        activity.openInWebView(Uri.parse("moapp://share?filename=route.gpx&url=" + Uri.encode(B + "route.gpx")));
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared intent carries the file's URL as text.
        assertEquals(B + "route.gpx", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] actions = chooser.getParcelableArrayExtra(Intent.EXTRA_CHOOSER_CUSTOM_ACTIONS);
        // The chooser adds two custom actions, and the second one downloads the file.
        assertEquals(2, actions.length);
        assertEquals("Herunterladen", ((android.service.chooser.ChooserAction) actions[1]).getLabel());

        // a later share downloads under its own name
        activity.openInWebView(Uri.parse("moapp://share?filename=Plan%20neu.pdf&url=" + Uri.encode(B + "route.gpx")));
        actions = nextStarted(activity).getParcelableArrayExtra(Intent.EXTRA_CHOOSER_CUSTOM_ACTIONS);
        assertEquals("Plan neu.pdf", shadowOf(((android.service.chooser.ChooserAction) actions[1]).getAction())
                .getSavedIntent().getStringExtra(DownloadBroadcastReceiver.Companion.getExtraFilename()));
    }

    @Test
    public void contactAndEventJsonBecomeInsertIntents() {
        MainActivity activity = Screens.startMain();

        activity.openInWebView(Uri.parse("moapp://addaddress?url=" + Uri.encode(B + "contact.json")));
        Intent contact = nextStarted(activity);
        // Contact JSON becomes an insert-or-edit intent with name and phone extras.
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("Verkehrsbüro", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+41 71 000 00 00", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        activity.openInWebView(Uri.parse("moapp://addevent?url=" + Uri.encode(B + "event.json")));
        Intent event = nextStarted(activity);
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Dorffest", event.getStringExtra(CalendarContract.Events.TITLE));
        // Only the order of begin and end is checked, not their values.
        assertTrue(event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                > event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test(expected = java.text.ParseException.class)
    public void anEventWithABadDateIsRefused() throws Exception {
        // A begin text that is not in the expected date form makes the intent builder throw
        // ParseException.
        data.EventIntents.createInsertEventIntent(new org.json.JSONObject(
                "{\"title\": \"Fest\", \"begin\": \"5. Juni\", \"end\": \"2027-06-05 18:00\"}"));
    }

    @Test
    public void anImageFromTheGalleryIsUploadedAndTheRedirectPageOpens() {
        MainActivity activity = Screens.startMain();
        int since = TestServer.get().requests().size();
        byte[] image = "JPEG image bytes".getBytes(StandardCharsets.UTF_8);
        Uri picked = Uri.parse("content://media/external/images/1");
        // The content resolver returns these bytes when the picked image URI is opened.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));

        activity.openInWebView(Uri.parse("moapp://uploadimage?uploadURL=" + Uri.encode(B + "upload")
                + "&redirectURL=" + Uri.encode(B + "second.html")));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sources = chooser.getListView();
        // Position 1 of the source list starts the gallery pick with ACTION_GET_CONTENT.
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery answer carries the picked URI, which starts the upload.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        TestServer.await(() -> (B + "second.html").equals(Screens.loadedUrl(activity)), 8000);
        List<ContentServer.Request> uploads = TestServer.requestsTo("/upload", since);
        assertEquals("POST", uploads.get(0).method);
        // The upload is a multipart form whose boundary is given in the content type.
        assertTrue(uploads.get(0).headers.get("content-type").startsWith("multipart/form-data; boundary="));
        String body = new String(uploads.get(0).body, StandardCharsets.UTF_8);
        // The part is named image.jpg and holds the picked bytes unchanged.
        assertTrue(body.contains("filename=\"image.jpg\""));
        assertTrue(body.contains("JPEG image bytes"));
        // The body ends with the closing delimiter: two dashes, the boundary, two dashes and CRLF.
        assertTrue(body.endsWith("--" + uploads.get(0).headers.get("content-type").split("boundary=")[1] + "--\r\n"));
    }
}
