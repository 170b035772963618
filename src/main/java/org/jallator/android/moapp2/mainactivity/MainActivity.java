/*
 * Hosts the main screen and serves as the HostCallback that page handling reports back to.
 * onCreate wires the toolbar buttons, the drawer list and the back-stack listener, then follows
 * the tab settings' configuration flow. Each configuration restyles the toolbar and drawer, and a
 * new one sends the push token and may open a first page. Pages open through UriActionHandler with
 * the current settings, so nothing opens before the first configuration arrives; a URI from the
 * launching or a new intent waits in pendingUri until then. Lifecycle callbacks are passed on to
 * the location provider and the URI action handler.
 */
package org.jallator.android.moapp2.mainactivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.net.MalformedURLException;

import app.di.AppComponents;
import app.location.FusedLocationProvider;
import app.location.LastLocationSender;
import app.upload.HostCallback;
import app.upload.UriActionHandler;
import config.AppSettings;
import config.SettingItem;
import config.SettingSection;
import databinding.MainLayoutBinding;
import kotlin.Unit;

import org.jallator.android.moapp2.push.FcmMessagingService;
import org.jallator.android.moapp2.webview.StandaloneWebViewActivity;
import org.jallator.android.moapp2.webview.WebViewFragment;

/**
 * The main screen: the toolbar, the drawer with the tab settings' items, and the shown page.
 */
public class MainActivity extends AppCompatActivity implements HostCallback, LastLocationSender {
    private static final String TAG = MainActivity.class.getName();
    /**
     * Request codes: the location provider is given REQUEST_RESOLVE for its resolution, and
     * onRequestPermissionsResult acts only on REQUEST_PERMISSIONS.
     */
    private static final int REQUEST_RESOLVE = 1000;
    private static final int REQUEST_PERMISSIONS = 1001;
    /**
     * Passed to refreshIfStale on each resume; the tab settings decide its unit.
     */
    private static final int MAX_CONFIG_AGE = 300;

    private MainLayoutBinding binding;
    private AppComponents components;
    private UriActionHandler uriActionHandler;
    private FusedLocationProvider locationProvider;
    /**
     * Kept from onCreate because uriActionHandler.initialize runs on every onStart with this same
     * bundle.
     */
    private Bundle savedState;
    /**
     * The configuration shown last; null until the flow delivers one, and while it is null
     * openInWebView does nothing.
     */
    private AppSettings settings;
    /**
     * A new configuration opens its first page (or the notification's URL) only at start and after
     * restart().
     */
    private boolean openFirstPage;
    /**
     * A URI that arrived before any configuration; onConfig opens it in place of the first item.
     */
    private Uri pendingUri;
    /**
     * The toolbar's own background, for a configuration that sets none.
     */
    private Drawable toolbarBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        binding = MainLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Captured before any configuration replaces it, so showServiceConfig can put it back.
        toolbarBackground = binding.toolbar.getBackground();
        components = (AppComponents) getApplication();
        uriActionHandler = new UriActionHandler(components);
        locationProvider = new FusedLocationProvider(this, REQUEST_RESOLVE);
        locationProvider.restoreState(savedInstanceState);
        pendingUri = getIntent().getData();
        // Only a fresh start opens a first page; a recreated activity keeps the fragments the
        // fragment manager restores.
        openFirstPage = savedInstanceState == null;

        binding.menuButton.setOnClickListener(v -> binding.drawer.openDrawer(binding.navPanel));
        binding.backButton.setOnClickListener(v -> goBack());
        binding.actionButton.setOnClickListener(v -> handleUriAction(WebViewFragment.ReloadAction.TitleViewAction));
        // Only SettingItem rows open a page; a row of any other type is ignored.
        binding.navList.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof SettingItem) {
                binding.drawer.closeDrawers();
                openInWebView(((SettingItem) item).url);
            }
        });
        // The back button shows only while the back stack has an entry, which showFragment adds.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> binding.backButton.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE));

        // followConfig collects only while the activity is started and delivers the latest
        // configuration again after each start, which is why onConfig compares identity.
        ConfigFollowerKt.followConfig(this, components.getTabSettings().getConfigFlow(), newSettings -> {
            onConfig(newSettings);
            // The Kotlin function type expects a Unit result.
            return Unit.INSTANCE;
        });
    }

    private void onConfig(final AppSettings newSettings) {
        // Must be computed before showServiceConfig, which overwrites settings. It compares
        // identity, so the same object delivered again after a restart only restyles the screen.
        final boolean isNew = newSettings != settings;
        showServiceConfig(newSettings);
        if (!isNew) {
            return;
        }
        // Runs on a new thread so the token call does not block the main thread.
        new Thread(() -> FcmMessagingService.sendTokenToServer(getApplicationContext(), newSettings)).start();
        // Runs at a fresh start, after restart(), or when a URI is waiting; a waiting URI wins
        // over the first item.
        if (openFirstPage || pendingUri != null) {
            Uri uri = pendingUri;
            pendingUri = null;
            // Keeps the first item of the first non-empty section; once uri is set, later sections
            // cannot replace it.
            for (SettingSection section : newSettings.sections) {
                if (uri == null && !section.getItems().isEmpty()) {
                    uri = section.getItems().get(0).url;
                }
            }
            if (uri != null) {
                openInWebView(uri);
            }
            // Cleared only after openInWebView, so a showFragment call made during it still sees
            // true and keeps the first page off the back stack.
            openFirstPage = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Before the first configuration the URI is kept, because openInWebView would drop it;
        // onConfig opens it later.
        if (intent.getData() != null) {
            if (settings != null) {
                openInWebView(intent.getData());
            } else {
                pendingUri = intent.getData();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, always with the bundle kept from onCreate.
        uriActionHandler.initialize(this, savedState, this);
        locationProvider.startResolution();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uriActionHandler.resume(this, this);
        // Asks the tab settings to refresh when the configuration is older than MAX_CONFIG_AGE; a
        // new configuration then arrives through the flow.
        components.getTabSettings().refreshIfStale(MAX_CONFIG_AGE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uriActionHandler.onStop();
        locationProvider.onFinish();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both helpers store their state here, and onCreate and onStart hand it back after
        // recreation.
        locationProvider.saveState(outState);
        uriActionHandler.saveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both helpers, each given the request code so it can recognise its
        // own.
        locationProvider.onActivityResult(requestCode, resultCode);
        uriActionHandler.storeActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts location updates once if any permission in a REQUEST_PERMISSIONS result was
        // granted; results for other request codes are ignored.
        for (int result : grantResults) {
            if (requestCode == REQUEST_PERMISSIONS && result == PackageManager.PERMISSION_GRANTED) {
                locationProvider.requestLocationUpdates();
                return;
            }
        }
    }

    @Override
    public void sendLastLocation(Context context, Handler handler) {
        locationProvider.sendLastLocation(context, handler);
    }

    @Override
    public void showServiceConfig(AppSettings settings) {
        this.settings = settings;
        binding.titleText.setText(settings.productName);
        binding.titleText.setTextColor(settings.textColor);
        // Without background_color the toolbar's original drawable comes back, so moving away from
        // a coloured configuration resets it.
        binding.toolbar.setBackground(settings.hasBackgroundColor ? new ColorDrawable(settings.backgroundColor) : toolbarBackground);
        for (ImageButton button : new ImageButton[]{binding.menuButton, binding.backButton, binding.actionButton}) {
            if (settings.isTintEnabled) {
                button.setColorFilter(settings.tintColor);
            } else {
                // Removes a tint left behind by an earlier configuration.
                button.clearColorFilter();
            }
        }
        // A new adapter on each call rebuilds the drawer from the new sections.
        binding.navList.setAdapter(new SettingsAdapter(this, settings));
    }

    @Override
    public void openInWebView(Uri uri) {
        // Before the first configuration a URI is dropped here; onNewIntent and onConfig keep it
        // in pendingUri instead.
        if (settings == null) {
            return;
        }
        try {
            uriActionHandler.handleUri(this, settings, uri);
        } catch (MalformedURLException e) {
            Log.e(TAG, "Could not open " + uri, e);
        }
    }

    @Override
    public void showFragment(Fragment composeFragment) {
        final int frame = binding.contentFrame.getId();
        // replace removes whatever fragment the frame currently shows.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(frame, composeFragment);
        // A configuration's first page is the root; every later one can be left with back.
        if (!openFirstPage && getSupportFragmentManager().findFragmentById(frame) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void handleUriAction(WebViewFragment.ReloadAction uriAction) {
        final Fragment shown = getSupportFragmentManager().findFragmentById(binding.contentFrame.getId());
        // Only a web page fragment reloads; any other fragment ignores the action.
        if (shown instanceof WebViewFragment) {
            ((WebViewFragment) shown).reloadFor(uriAction);
        }
    }

    @Override
    public void openExternal(Uri uri) {
        try {
            // When no app can handle the URI, the error is logged and nothing opens.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app for " + uri, e);
        }
    }

    @Override
    public void openStandalone(Uri uri) {
        // The URI travels as a Parcelable extra under the key that StandaloneWebViewActivity
        // defines.
        startActivity(new Intent(this, StandaloneWebViewActivity.class).putExtra(StandaloneWebViewActivity.Companion.getUri(), uri));
    }

    @Override
    public void requestPermissions(String[] permissions) {
        // The answer comes back to onRequestPermissionsResult under REQUEST_PERMISSIONS.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void setLoadProgress(int progress) {
        binding.progressBar.setProgress(progress);
    }

    @Override
    public void showProgress() {
        // Reset to 0 so a new load does not start from the last load's value.
        binding.progressBar.setProgress(0);
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        binding.progressBar.setVisibility(View.GONE);
    }

    /**
     * After a configuration switch: the new configuration is downloaded and its first page shown.
     */
    @Override
    public void restart() {
        // Set before the reset so the configuration that follows opens its first page as the root.
        openFirstPage = true;
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        components.getTabSettings().reset(true);
    }

    @Override
    public void goBack() {
        // Pops one entry; when the stack empties, the back-stack listener hides the back button.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * An upload has ended.
     */
    @Override
    public void finishHost() {
        hideProgress();
    }
}
