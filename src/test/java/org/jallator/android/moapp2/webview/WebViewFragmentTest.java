/*
 * Drives WebViewFragment inside MainActivity under Robolectric by calling its WebViewClient
 * directly and answering the page's meta-tag requests through the JavaScript bridge. The tests
 * cover reading the meta tags after a finished page, the reload link and the offline page on a
 * failed main frame. They also check that the bridge matches answers to requests in order. The
 * answers are handed over in a fixed order, so the helper's arguments must follow the order in
 * which the fragment asks.
 */
package org.jallator.android.moapp2.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.jallator.android.moapp2.R;
import org.jallator.android.moapp2.Screens;
import org.jallator.android.moapp2.TestServer;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /**
     * Answers the page's meta-tag requests through the bridge, as the WebView hands them: in the
     * order the fragment asked (config change, local data, token reset, pull to refresh, nav items).
     */
    private static void answerMetaTags(WebView webView, String... contents) {
        // The bridge is fetched from the shadow by the name HWS_INJECT, under which it was added
        // to the WebView.
        MetaTagUtils.JavaScriptInterface bridge =
                (MetaTagUtils.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("HWS_INJECT");
        for (String content : contents) {
            bridge.get(content);
        }
        // Idling the main looper runs the callbacks the answers posted there, so their effects
        // show once this helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTheMetaTagsWhenThePageHasFinished() {
        MainActivity activity = Screens.startMain();
        WebView webView = Screens.webView(activity);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // Pull to refresh stays off until a page's meta-tag answer switches it on.
        assertFalse(refresh.isEnabled());

        // a page without nav items keeps the drawer's sections
        ListView navList = activity.findViewById(R.id.navList);
        // The adapter is kept so that the wait below can tell when the drawer list has been
        // replaced.
        ListAdapter before = navList.getAdapter();
        // Calling onPageFinished directly starts the meta-tag requests without a real page load.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, TestServer.BASE + "index.html");
        // a last change that is no number is ignored
        answerMetaTags(webView, "1. Dezember 2025", "{\"visits\":1}", "", "1", "");
        TestServer.await(() -> navList.getAdapter() != before, 5000);
        // Six rows are expected: the drawer's own sections, which the empty nav-items answer
        // leaves in place.
        assertEquals(6, navList.getAdapter().getCount());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, TestServer.BASE + "index.html");
        String items = "[{\"title\":\"Nur diese\",\"url\":\"" + TestServer.BASE + "second.html\"}]";
        // This time the last change is numeric, and the nav items are a one-entry JSON array,
        // Base64-encoded without line breaks.
        answerMetaTags(webView, "1764583200", "{\"visits\":2}", "", "1",
                Base64.encodeToString(items.getBytes(), Base64.NO_WRAP));

        // The local-data answer of this second run is what the fragment's SharedPreferences hold
        // under moapp-local-data.
        assertEquals("{\"visits\":2}", activity.getSharedPreferences(WebViewFragment.Companion.getPreferencesArgKey(),
                Context.MODE_PRIVATE).getString("moapp-local-data", null));
        // The pull-to-refresh answer "1" has enabled the refresh layout.
        assertTrue(refresh.isEnabled());
        // With the page's single nav item, the list is expected to hold three rows.
        TestServer.await(() -> ((ListView) activity.findViewById(R.id.navList)).getAdapter().getCount() == 3, 5000);

        // pull to refresh loads the page again, now with the stored local data
        ((WebViewFragment) Screens.shown(activity)).reloadFor(WebViewFragment.ReloadAction.PullToRefresh);
        // Polls for up to 5000 ms until a load has been given extra headers.
        TestServer.await(() -> shadowOf(webView).getLastAdditionalHttpHeaders() != null, 5000);
        // The stored JSON is sent back in the Moapp-Local-Data header.
        assertEquals("{\"visits\":2}", shadowOf(webView).getLastAdditionalHttpHeaders().get("Moapp-Local-Data"));
    }

    @Test
    public void aReloadLinkAddsAppReload() {
        MainActivity activity = Screens.startMain();
        activity.openInWebView(Uri.parse("moapp://reload"));
        TestServer.await(() -> (TestServer.BASE + "index.html?appreload=true").equals(Screens.loadedUrl(activity)), 5000);
    }

    @Test
    public void aFailedMainFrameShowsTheOfflinePage() {
        MainActivity activity = Screens.startMain();
        WebView webView = Screens.webView(activity);
        // A minimal error: a host-lookup failure with a short description.
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "offline";
            }
        };

        // An error on a subresource leaves the page as it was, so the last loaded URL is still
        // index.html.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), error);
        assertEquals(TestServer.BASE + "index.html", shadowOf(webView).getLastLoadedUrl());
        // The same error on the main frame loads the offline page bundled in the app's assets.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), error);
        assertEquals("file:///android_asset/no_network.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theBridgeAnswersInRequestOrder() {
        MainActivity activity = Screens.startMain();
        // A WebView separate from the fragment's, so that only the two requests below wait on its
        // bridge.
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        MetaTagUtils tags = new MetaTagUtils(webView);
        List<String> answers = new ArrayList<>();
        // Both requests are made before any answer arrives, and the answers "a" and "b" must reach
        // "first" and "second" in that order.
        for (String name : new String[]{"first", "second"}) {
            tags.requestContent(name, new Handler(Looper.getMainLooper(), new MetaTagUtils.MessageCallback() {
                @Override
                public void onContent(String content) {
                    answers.add(name + "=" + content);
                }
            }));
        }
        answerMetaTags(webView, "a", "b");
        assertEquals(List.of("first=a", "second=b"), answers);
    }

    /**
     * Builds a GET request for index.html that varies only in whether it is for the main frame.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(TestServer.BASE + "index.html");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
