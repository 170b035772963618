/*
 * Checks, under Robolectric, that the standalone web view activity loads the page URI it is
 * started with. It also checks that the toolbar takes its colour once the configuration has
 * arrived, that Back starts disabled, that Share goes through a chooser and that MainActivity is
 * the parent for Up.
 */
package org.jallator.android.moapp2.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.WebView;

import org.jallator.android.moapp2.R;
import org.jallator.android.moapp2.TestServer;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StandaloneWebViewActivityTest {

    @Test
    public void showsThePageWithBackForwardAndShare() {
        TestServer.get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandaloneWebViewActivity.class)
                .putExtra(StandaloneWebViewActivity.Companion.getUri(), Uri.parse(TestServer.BASE + "second.html"));
        // setup() takes the activity through create, start, resume and visible, so its views and
        // options menu exist before the checks.
        StandaloneWebViewActivity activity = Robolectric.buildActivity(StandaloneWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.appBarWebView);
        // Robolectric's WebView shadow records the last loadUrl argument instead of fetching the
        // page.
        assertEquals(TestServer.BASE + "second.html", shadowOf(webView).getLastLoadedUrl());

        // coloured from the configuration once it has arrived
        TestServer.await(() -> activity.findViewById(R.id.webToolbar).getBackground() instanceof ColorDrawable, 8000);
        // The cast relies on the wait above, which polls for up to 8000 ms until the background
        // has become a ColorDrawable.
        assertEquals(Color.parseColor("#BBDEFB"), ((ColorDrawable) activity.findViewById(R.id.webToolbar).getBackground()).getColor());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_back).isEnabled());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // The shadow hands back the started chooser without launching it; its EXTRA_INTENT carries
        // the page URL as data.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(TestServer.BASE + "second.html", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // up leads to the main screen
        assertEquals(MainActivity.class.getName(), activity.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
