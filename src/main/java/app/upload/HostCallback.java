/*
 * Declares what a hosting screen offers to URI handling: several ways to open a URI, fragment and
 * progress display, permission requests, activity launching, package queries, service-config
 * display, restart, back and finish. UriActionHandler calls these only while it holds a non-null
 * host, and it sends its navigation and progress display through them.
 */
package app.upload;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.activity.result.ActivityResultRegistry;
import androidx.fragment.app.Fragment;

import config.AppSettings;

import org.jallator.android.moapp2.webview.WebViewFragment;

public interface HostCallback {
    ActivityResultRegistry getActivityResultRegistry();

    void startActivity(Intent intent);

    void handleUriAction(WebViewFragment.ReloadAction uriAction);

    void openExternal(Uri uri);

    void openStandalone(Uri uri);

    void openInWebView(Uri uri);

    void requestPermissions(String[] permissions);

    void showFragment(Fragment composeFragment);

    void setLoadProgress(int progress);

    void showProgress();

    void hideProgress();

    void showServiceConfig(AppSettings settings);

    void restart();

    void goBack();

    void finishHost();

    /**
     * UriActionHandler starts its QR scan with request code 2000 and later checks results against
     * that code.
     */
    void startActivityForResult(Intent intent, int requestCodeScan);

    PackageManager getPackageManager();
}
