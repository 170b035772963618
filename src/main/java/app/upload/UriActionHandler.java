/*
 * Routes incoming URIs to host actions. Links whose scheme starts with http open in an in-app web
 * view. Links with the moapp scheme are sent, by their action, to map, media, share, contact,
 * event, image-upload, QR-scan or config-switch handlers. Anything else opens in an external app.
 * All host work goes through a HostCallback that may be absent, so each step reads the current
 * callback and skips the work when it is null. initialize and resume give both this handler and
 * its image uploader the context and host, and resume also replays a stored activity result.
 */
package app.upload;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.service.chooser.ChooserAction;
import android.text.TextUtils;

import config.AppSettings;

import app.di.AppComponents;
import app.di.ObjectClassNameKt;
import app.di.PreferenceSettings;

import data.ContactIntents;
import data.EventIntents;
import app.data.JsonDownloader;
import app.data.MapOptions;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.map.MapFragment;
import app.map.SingleUrlHolder;
import app.map.UrlTriple;

import org.jallator.android.moapp2.R;
import org.jallator.android.moapp2.broadcastreceiver.DownloadBroadcastReceiver;
import org.jallator.android.moapp2.push.FcmMessagingService;
import org.jallator.android.moapp2.webview.WebViewFragment;
import org.json.JSONException;
import org.json.JSONObject;

import result.ResultBase;

/**
 * Holds at most one pending activity result and one host at a time; a callback passed to
 * initialize or resume replaces the previous one.
 */
public final class UriActionHandler {
    public static final Companion Companion = new Companion(null);
    /**
     * Null before initialize and after detach. Each use copies it to a local and skips the host
     * call when it is null, so actions requested without a host are dropped, not queued.
     */
    private HostCallback callback;
    private final ImageUploader helper;
    /**
     * Set by storeActivityResult and consumed only by handleActivityResult during resume; a second
     * result stored before resume overwrites the first.
     */
    private ActivityResultData pendingResult;


    /**
     * The uploader is created once and lives as long as this handler; its context and host arrive
     * later through initialize and resume.
     */
    public UriActionHandler(AppComponents serviceLocator) {
        Intrinsics.checkNotNullParameter(serviceLocator, "serviceLocator");
        this.helper = new ImageUploader(serviceLocator);
    }

    /**
     * Only records the result, with no host check, so it can be called while the host is away;
     * nothing acts on it until the next resume.
     */
    public final void storeActivityResult(int requestCode, int resultCode, Intent data) {
        this.pendingResult = new ActivityResultData(requestCode, resultCode, data);
    }

    /**
     * Sets the host and hands the uploader the context, saved state and host so it can restore its
     * state and register.
     */
    public final void initialize(Context ctx, Bundle savedInstanceState, HostCallback callback) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
        this.helper.restoreAndRegister(ctx, savedInstanceState, callback);
    }

    /**
     * Only the uploader is detached here; the host reference stays until detach is called.
     */
    public final void onStop() {
        this.helper.detach();
    }

    public final void saveState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        this.helper.saveState(outState);
    }

    /**
     * Refreshes the host for both this handler and the uploader before replaying a stored result,
     * because the replay may call openInApp, which needs the host.
     */
    public final void resume(Context ctx, HostCallback callback) {
        Intrinsics.checkNotNullParameter(ctx, "context");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
        this.helper.setContextAndCallback(ctx, callback);
        handleActivityResult();
    }

    /**
     * After this, host-dependent actions and download listeners still in flight find no host and
     * do nothing, though shareUrl still starts its chooser through the context.
     */
    public final void detach() {
        this.callback = null;
    }

    /**
     * mode is the map's URL source, a SingleUrlHolder or UrlTriple when called from
     * handleMoappAction; the parsed options go to the map fragment with it.
     */
    public final void openMap(Serializable mode, MapOptions customUriAction) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(customUriAction, "customUriAction");
        HostCallback host = this.callback;
        if (host != null) {
            host.showFragment(MapFragment.Factory.newInstance(mode, customUriAction));
        }
    }

    public final void openInApp(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        HostCallback host = this.callback;
        if (host != null) {
            host.showFragment(WebViewFragment.Companion.newInstance(uri));
        }
    }

    /**
     * handleMoappAction calls this with ReloadAction.UriAction for the reload action.
     */
    public final void reload(WebViewFragment.ReloadAction type) {
        Intrinsics.checkNotNullParameter(type, "type");
        HostCallback host = this.callback;
        if (host != null) {
            host.handleUriAction(type);
        }
    }

    /**
     * Downloads JSON that describes a contact and starts an insert-or-edit contact screen built
     * from it; the host is read when the JSON arrives, not when the request starts.
     */
    private final void addAddress(Context ctx, final AppSettings serverConfiguration, final URL addressUrl) {
        fetchAndHandle(ctx, serverConfiguration, addressUrl, new JsonCallback() {
            @Override
            public void handle(JSONObject obj) throws JSONException, ParseException {
                HostCallback host = UriActionHandler.this.callback;
                if (host != null && obj != null) {
                    Intent intent = ContactIntents.createInsertOrEditContactIntent(obj);
                    Intrinsics.checkNotNullExpressionValue(intent, "createInsertOrEditContactIntent(...)");
                    host.startActivity(intent);
                }
            }
        });
    }

    /**
     * Same flow as addAddress, but builds an insert-event intent from the downloaded JSON.
     */
    private final void addEvent(Context ctx, final AppSettings serverConfiguration, URL eventUrl) {
        fetchAndHandle(ctx, serverConfiguration, eventUrl, new JsonCallback() {
            @Override
            public void handle(JSONObject obj) throws ParseException, JSONException {
                HostCallback host = UriActionHandler.this.callback;
                if (host != null && obj != null) {
                    Intent intent = EventIntents.createInsertEventIntent(obj);
                    Intrinsics.checkNotNullExpressionValue(intent, "createInsertEventIntent(...)");
                    host.startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows progress, then downloads url asynchronously with the given server configuration,
     * passing null as the third argument and wrapping the listener in a Handler bound to the main
     * looper.
     */
    private final void fetchAndHandle(Context ctx, AppSettings serverConfiguration, URL url, final JsonCallback jsonCallback) {
        HostCallback host = this.callback;
        if (host != null) {
            host.showProgress();
        }
        JsonDownloader.downloadAsync(ctx, serverConfiguration, null, url, new Handler(Looper.getMainLooper(), new JsonDownloader.JsonHandler() {
            @Override
            public void onJson(JSONObject obj) {
                // The host is read again here because it may have been replaced or detached during
                // the download; progress is hidden even when obj is null, so a failed download
                // still clears the indicator.
                HostCallback host2 = UriActionHandler.this.callback;
                if (host2 != null) {
                    host2.hideProgress();
                }
                if (obj != null) {
                    // Parse errors thrown by the callback are printed and swallowed, so a
                    // malformed contact or event just produces no activity.
                    try {
                        jsonCallback.handle(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }));
    }

    /**
     * Consumes the stored result exactly once: the field is cleared before the request code is
     * checked, so results for other requests are discarded, not kept for later.
     */
    private final void handleActivityResult() {
        ActivityResultData activityResultData = this.pendingResult;
        if (activityResultData != null) {
            Intrinsics.checkNotNull(activityResultData);
            int requestCode = activityResultData.getRequestCode();
            int resultCode = activityResultData.getResultCode();
            Intent data = activityResultData.getData();
            this.pendingResult = null;
            // Only a successful result of the QR scanner request (2000) is handled.
            if (requestCode != 2000 || resultCode != Activity.RESULT_OK) {
                return;
            }
            String temp = data != null ? data.getStringExtra("SCAN_RESULT") : null;
            if (!TextUtils.isEmpty(temp)) {
                try {
                    Uri uri = Uri.parse(new URL(temp).toString());
                    Intrinsics.checkNotNull(uri);
                    openInApp(uri);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches on the scheme that MapOptions parses. A null scheme opens externally. Any scheme
     * starting with "http" opens in the app; the test is case-sensitive and covers both http and
     * https. Exactly "moapp" goes to handleMoappAction. All other schemes open externally, so
     * tel:123 reaches openExternal. A MalformedURLException from moapp parameters propagates to
     * the caller.
     */
    public final void handleUri(Context context, AppSettings serverConfiguration, Uri uri) throws MalformedURLException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(serverConfiguration, "serverConfiguration");
        Intrinsics.checkNotNullParameter(uri, "uri");
        // The results of these two calls are not used.
        ObjectClassNameKt.getClassName(this);
        new StringBuilder().append("Calling URI: ").append(uri);
        MapOptions parseMapParameters = new MapOptions( uri);
        String scheme = parseMapParameters.scheme;
        HostCallback host;
        if (scheme == null) {
            host = this.callback;
            if (host == null) {
                return;
            }
        } else {
            Intrinsics.checkNotNullExpressionValue(scheme, "scheme");
            if (StringsKt.startsWith(scheme, "http", false)) {
                openInApp(uri);
                return;
            }
            if (scheme.contentEquals("moapp")) {
                handleMoappAction(context, serverConfiguration, parseMapParameters);
                return;
            }
            host = this.callback;
            if (host == null) {
                return;
            }
        }
        host.openExternal(uri);
    }

    /**
     * Each recognised action reads its parameters from options.params and returns without doing
     * anything when a required one is empty. An unrecognised or null action falls through to
     * opening the whole URI externally. URL parameters go through new URL, so a malformed one
     * throws MalformedURLException out of this method before that action starts.
     */
    private final void handleMoappAction(Context ctx, final AppSettings serverConfiguration, MapOptions options) throws MalformedURLException {
        HostCallback host;
        String action = options.action;
        if (action != null) {
            Intrinsics.checkNotNullExpressionValue(action, "action");
            if (action.contentEquals("openwebview")) {
                String mode = options.params.get("mode");
                String url = options.params.get("url");
                // url is required. mode "external" or "standalone" goes to the matching host
                // method and is dropped when there is no host; any other mode, or none, opens the
                // URL in the in-app web view.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = url != null ? Uri.parse(url) : null;
                    if (Intrinsics.areEqual(mode, "external")) {
                        host = this.callback;
                        if (host != null) {
                            Intrinsics.checkNotNull(uri);
                            host.openExternal(uri);
                            return;
                        }
                        return;
                    } else if (Intrinsics.areEqual(mode, "standalone")) {
                        host = this.callback;
                        if (host != null) {
                            Intrinsics.checkNotNull(uri);
                            host.openStandalone(uri);
                            return;
                        }
                        return;
                    } else {
                        Intrinsics.checkNotNull(uri);
                        openInApp(uri);
                        return;
                    }
                }
                return;
            }
            if (action.contentEquals("reload")) {
                reload(WebViewFragment.ReloadAction.UriAction);
                return;
            }
            if (action.contentEquals("openmap")) {
                String url = options.params.get("url");
                // openmap needs only url, which becomes a SingleUrlHolder as the map's single
                // source.
                if (!TextUtils.isEmpty(url)) {
                    openMap(new SingleUrlHolder(new URL(url)), options);
                    return;
                }
                return;
            }
            if (action.contentEquals("markwaypoint")) {
                String mapConfigUrl = options.params.get("mapconfigURL");
                String markWaypointUrl = options.params.get("markwaypointURL");
                String redirectUrl = options.params.get("redirectURL");
                // Only redirectURL is required; an empty map-config or waypoint URL becomes a null
                // entry in the UrlTriple.
                if (!TextUtils.isEmpty(redirectUrl)) {
                    URL waypointUrl = null;
                    URL configUrl = !TextUtils.isEmpty(mapConfigUrl) ? mapConfigUrl != null ? new URL(mapConfigUrl) : null : null;
                    if (!TextUtils.isEmpty(markWaypointUrl)) {
                        waypointUrl = markWaypointUrl != null ? new URL(markWaypointUrl) : null;
                    }
                    URL redirect = redirectUrl != null ? new URL(redirectUrl) : null;
                    UrlTriple urlTriple = new UrlTriple(configUrl, waypointUrl, redirect);
                    openMap(urlTriple, options);
                    return;
                }
                return;
            }
            if (action.contentEquals("uploadimage")) {
                String uploadUrl = options.params.get("uploadURL");
                String redirectUrl = options.params.get("redirectURL");
                // Both URLs are required and are passed as Uris to the uploader's image prompt,
                // together with the context.
                if (!TextUtils.isEmpty(uploadUrl) && !TextUtils.isEmpty(redirectUrl)) {
                    Uri uploadUri = uploadUrl != null ? Uri.parse(uploadUrl) : null;
                    Uri redirectUri = redirectUrl != null ? Uri.parse(redirectUrl) : null;
                    ImageUploader imageUploader = this.helper;
                    Intrinsics.checkNotNull(uploadUri);
                    Intrinsics.checkNotNull(redirectUri);
                    imageUploader.promptForImage(ctx, uploadUri, redirectUri);
                    return;
                }
                return;
            }
            if (action.contentEquals("playmedia")) {
                String url = options.params.get("url");
                String mimeType = options.params.get("mime_type");
                // Both url and mime_type must be non-empty, since openMedia finds viewer apps by
                // data and type together.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mimeType)) {
                    Intrinsics.checkNotNull(mimeType);
                    openMedia(new URL(url), mimeType);
                    return;
                }
                return;
            }
            if (action.contentEquals("share")) {
                String url = options.params.get("url");
                String filename = options.params.get("filename");
                // filename is optional: it may be null or empty and only affects the chooser title
                // and whether shareUrl adds a download action.
                if (!TextUtils.isEmpty(url)) {
                    shareUrl(ctx, new URL(url), filename);
                    return;
                }
                return;
            }
            if (action.contentEquals("addaddress")) {
                String url = options.params.get("url");
                if (!TextUtils.isEmpty(url)) {
                    addAddress(ctx, serverConfiguration, new URL(url));
                    return;
                }
                return;
            }
            if (action.contentEquals("addevent")) {
                String url = options.params.get("url");
                if (!TextUtils.isEmpty(url)) {
                    addEvent(ctx, serverConfiguration, new URL(url));
                    return;
                }
                return;
            }
            if (action.contentEquals("switchconfig")) {
                String serviceId = options.params.get("service_id");
                String tabSettingsUrl = options.params.get("tabsettings_url");
                // Unlike the other actions this checks only for null, so empty strings are
                // accepted and stored as settings.
                if (serviceId != null && tabSettingsUrl != null) {
                    switchServiceConfig(ctx, serviceId, tabSettingsUrl);
                    return;
                }
                return;
            }
            if (action.contentEquals("openreader")) {
                openQrScanner();
                return;
            }
            host = this.callback;
            if (host == null) {
                return;
            }
        } else {
            host = this.callback;
            if (host == null) {
                return;
            }
        }
        Intrinsics.checkNotNullExpressionValue(options.uri, "uri");
        host.openExternal(options.uri);
    }

    /**
     * Requests a QR-code scan through the SCAN intent action with request code 2000; the result
     * comes back through storeActivityResult and is handled on the next resume.
     */
    private final void openQrScanner() {
        try {
            Intent startIntent = new Intent("com.google.zxing.client.android.SCAN");
            startIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            HostCallback host = this.callback;
            if (host != null) {
                host.startActivityForResult(startIntent, 2000);
            }
        } catch (Exception e) {
            // No scanner available: open its store page instead.
            Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
            Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
            HostCallback host2 = this.callback;
            if (host2 != null) {
                host2.startActivity(marketIntent);
            }
        }
    }

    /**
     * Writes both settings before asking the host to restart; with no host the settings are still
     * saved but no restart happens.
     */
    private final void switchServiceConfig(Context ctx, String serviceId, String tabSettings) {
        PreferenceSettings.putSetting(ctx, "com.jallator.android.moapp2.SERVICE_ID", serviceId);
        PreferenceSettings.putSetting(ctx, "com.jallator.android.moapp2.TABSETTINGS_URL", tabSettings);
        HostCallback host = this.callback;
        if (host != null) {
            host.restart();
        }
    }

    /**
     * Shares the URL as plain text through a chooser titled with filename; the chooser is started
     * from ctx directly, so it does not depend on the host.
     */
    private final void shareUrl(Context ctx, URL urlStr, String filename) {
        Intent it = new Intent();
        it.setAction("android.intent.action.SEND");
        it.setType("text/plain");
        it.putExtra("android.intent.extra.TEXT", urlStr.toString());
        Intent shareIntent = Intent.createChooser(it, filename);
        // Custom chooser actions exist only from API 34 on; older versions get the plain chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ChooserCompat.ensureSupported();
            // On these versions the first action always offers opening the URL in the app, through
            // a content PendingIntent built by FcmMessagingService.
            List<ChooserAction> actions = CollectionsKt.mutableListOf(ChooserActionFactory.createAction(Icon.createWithResource(ctx, R.drawable.chooser_icon), "In App anzeigen", FcmMessagingService.createContentIntent(ctx, Uri.parse(urlStr.toString()))).build());
            if (!TextUtils.isEmpty(filename)) {
                Icon createWithResource = Icon.createWithResource(ctx, R.drawable.chooser_icon);
                // The download action broadcasts the URL as intent data and the filename as an
                // extra to DownloadBroadcastReceiver. With request code 0 and FLAG_UPDATE_CURRENT,
                // a later share of the same URL reuses the PendingIntent and replaces its filename
                // extra, while different URLs get separate PendingIntents because the data
                // differs.
                Intent intent = new Intent(ctx, DownloadBroadcastReceiver.class);
                intent.setData(Uri.parse(urlStr.toString()));
                intent.putExtra(DownloadBroadcastReceiver.Companion.getExtraFilename(), filename);
                actions.add(ChooserActionFactory.createAction(createWithResource, "Herunterladen", PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)).build());
            }
            shareIntent.putExtra("android.intent.extra.CHOOSER_CUSTOM_ACTIONS", (Parcelable[]) actions.toArray(new ChooserAction[0]));
        }
        ctx.startActivity(shareIntent);
    }

    /**
     * Builds one explicit VIEW intent for each app that can open the URL with the given MIME type
     * and lets the user pick among them; with no host or no matching app nothing is started.
     */
    private final void openMedia(URL url, String type) {
        List<Intent> targetedIntents = new ArrayList<>();
        Intent mediaIntent = new Intent("android.intent.action.VIEW");
        mediaIntent.setDataAndType(Uri.parse(url.toString()), type);
        HostCallback host = this.callback;
        if (host != null) {
            PackageManager packageManager = host.getPackageManager();
            List<ResolveInfo> candidates = packageManager.queryIntentActivities(mediaIntent, PackageManager.MATCH_DEFAULT_ONLY);
            Intrinsics.checkNotNullExpressionValue(candidates, "queryIntentActivities(...)");
            // Each copy pins both component and package so the chooser shows that exact activity.
            for (ResolveInfo current : candidates) {
                Intent targetedIntent = new Intent(mediaIntent);
                targetedIntent.setComponent(new ComponentName(current.activityInfo.packageName, current.activityInfo.name));
                targetedIntent.setPackage(current.activityInfo.packageName);
                targetedIntents.add(targetedIntent);
            }
            // The last matching app is the chooser's target, the others are offered as initial intents.
            if (targetedIntents.size() > 0) {
                Intent defaultIntent = targetedIntents.get(targetedIntents.size() - 1);
                Intent chooserIntent = Intent.createChooser(defaultIntent, "Öffnen in");
                targetedIntents.remove(targetedIntents.size() - 1);
                chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) targetedIntents.toArray(new Parcelable[0]));
                host.startActivity(chooserIntent);
            }
        }
    }


    /**
     * Lets the contact and event handlers throw parse errors, which fetchAndHandle catches and
     * prints.
     */
    private interface JsonCallback {
        void handle(JSONObject jSONObject) throws ParseException, JSONException;
    }

    /**
     * Empty holder with no members; the constructor that takes a DefaultConstructorMarker only
     * delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Snapshot of one activity result, kept until resume; equality and hashing cover all three
     * fields.
     */
    private static final class ActivityResultData extends ResultBase {
        private final Intent data;
        private final int requestCode;
        private final int resultCode;

        public ActivityResultData(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        public final int getRequestCode() {
            return this.requestCode;
        }

        public final int getResultCode() {
            return this.resultCode;
        }

        public final Intent getData() {
            return this.data;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ActivityResultData)) {
                return false;
            }
            ActivityResultData activityResultData = (ActivityResultData) other;
            if (this.requestCode != activityResultData.requestCode) {
                return false;
            }
            if (this.resultCode != activityResultData.resultCode) {
                return false;
            }
            return Intrinsics.areEqual(this.data, activityResultData.data);
        }

        @Override
        public int hashCode() {
            // Example: requestCode 2000, resultCode RESULT_OK (-1) and null data give ((2000 * 31)
            // - 1) * 31 + 0 = 1921969.
            int result = ((this.requestCode * 31) + this.resultCode) * 31;
            Intent intent = this.data;
            return result + (intent == null ? 0 : intent.hashCode());
        }

        @Override
        public String toString() {
            int requestCode = this.requestCode;
            int resultCode = this.resultCode;
            Intent intent = this.data;
            return "OnActivityResultData(requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + intent + ")";
        }
    }
}
