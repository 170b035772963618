package org.jallator.android.moapp2;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.jallator.android.moapp2.webview.WebViewFragment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app's launcher activity as Android does and reads what it shows.
 */
public final class Screens {

    /**
     * The main screen once the configuration from the server stand-in showed its first page.
     */
    public static MainActivity startMain() {
        return startMainController().get();
    }

    /**
     * Starts the server if needed, runs the activity through setup, and waits up to 8 seconds for
     * the first page load.
     */
    public static ActivityController<MainActivity> startMainController() {
        TestServer.get();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.await(() -> loadedUrl(controller.get()) != null, 8000);
        // the location permission request at start
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    public static Fragment shown(MainActivity activity) {
        // Pending transactions run first, or a fragment just committed is not found yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    public static WebView webView(MainActivity activity) {
        Fragment fragment = shown(activity);
        // Null until a web view fragment is shown and its view is created.
        return fragment instanceof WebViewFragment && fragment.getView() != null
                ? (WebView) fragment.getView().findViewById(R.id.refreshWebView) : null;
    }

    /**
     * The URL the shown page's web view was last told to load.
     */
    public static String loadedUrl(MainActivity activity) {
        WebView webView = webView(activity);
        // Null while no web view is shown, which lets await poll on this.
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }
}
