/*
 * Receives Firebase push messages, turns each data payload into a system notification, and tracks
 * the current device token. onMessageReceived copies the data map into a JSONObject and reads a
 * title, body, optional open URL and large image from it. Each of these helpers falls back to a
 * default or returns null on bad input. A notification is shown only when the body is non-empty. A
 * refreshed token is kept in a static field and handed to DeviceTokenStore, while
 * sendTokenToServer separately posts to a URL read from preferences.
 */
package org.jallator.android.moapp2.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import app.di.PreferenceSettings;

import org.jallator.android.moapp2.R;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppSettings;

import app.data.DeviceTokenStore;
import app.data.ServerRequest;

public class FcmMessagingService extends FirebaseMessagingService {
    private static final String TAG = FcmMessagingService.class.getName();
    /**
     * Process-wide last known token, written by setFcmToken and read by getFcmToken; it is null
     * until the first set.
     */
    private static String fcmToken;

    /**
     * If loading settings throws, settings stays null and that null is passed to resolveServiceId.
     * The resolved value is used only when the payload has no title key.
     */
    private static String getTitle(Context context, JSONObject json) {
        AppSettings settings = null;
        try {
            settings = AppSettings.load(context);
        } catch (IOException ex) {
        } catch (JSONException ex2) {
        }
        return json.optString("title", PreferenceSettings.resolveServiceId(context, settings));
    }

    /**
     * Returns null when the body key is missing, which makes onMessageReceived skip the
     * notification.
     */
    private static String getBody(JSONObject data) {
        try {
            return data.getString("body");
        } catch (JSONException e) {
            Log.e(TAG, "Could not get notification body", e);
            return null;
        }
    }

    /**
     * Only strings that java.net.URL accepts, which requires a protocol, produce a Uri. Anything
     * else is logged and gives null, so the notification gets no content intent.
     */
    private static Uri parseOpenUrl(JSONObject data) {
        String openUrl = data.optString("openurl", "");
        try {
            return Uri.parse(new URL(openUrl).toExternalForm());
        } catch (MalformedURLException e) {
            Log.e(TAG, "Invalid openurl URL " + openUrl);
            return null;
        }
    }

    /**
     * Downloads synchronously on the calling thread. A missing img key, a malformed URL or an I/O
     * failure each fall back to the bundled notification_image drawable.
     */
    private static Bitmap loadImage(JSONObject data, Resources resources) {
        try {
            String uri = data.getString("img");
            // Closed once decoded, so no message leaves its download open.
            try (InputStream input = new URL(uri).openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (JSONException ignored) {
            return BitmapFactory.decodeResource(resources, R.drawable.notification_image);
        } catch (MalformedURLException mfu) {
            Log.e(TAG, "Invalid notification image url", mfu);
            return BitmapFactory.decodeResource(resources, R.drawable.notification_image);
        } catch (IOException ioe) {
            Log.e(TAG, "Could not download notification image", ioe);
            return BitmapFactory.decodeResource(resources, R.drawable.notification_image);
        }
    }

    /**
     * The URL becomes the intent's data, which PendingIntent matching takes into account.
     * Different URLs therefore keep separate pending intents, while a repeated URL updates the
     * existing one.
     */
    public static PendingIntent createContentIntent(Context context, Uri url) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setData(url);
        // From API 23 the intent is also immutable.
        return PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Logs and returns without showing anything when no NotificationManager is available.
     */
    private void showNotification(Context context, String title, String body, Bitmap image, PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.e(TAG, "NotificationManager not available");
            return;
        }
        NotificationCompat.Builder builder;
        // From API 26 the builder is given the channel id channel_general; older versions use the
        // constructor without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(context, "channel_general");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        NotificationCompat.Builder notificationBuilder = builder;
        // contentIntent is null when the payload had no valid openurl. BigTextStyle lets a long
        // body expand, and auto-cancel removes the notification when it is tapped.
        notificationBuilder.setContentIntent(contentIntent).setContentTitle(title).setContentText(body).setSmallIcon(R.drawable.notification_icon).setLargeIcon(image).setAutoCancel(true).setPriority(0).setStyle(new NotificationCompat.BigTextStyle().bigText(body)).setCategory("msg").setVisibility(1);
        Notification note = notificationBuilder.build();
        // Casting the millisecond clock to int gives each message its own id, so a new
        // notification does not replace an earlier one.
        int notificationId = (int) System.currentTimeMillis();
        notificationManager.notify(notificationId, note);
    }

    public static String getFcmToken() {
        return fcmToken;
    }

    public static void setFcmToken(String token) {
        new StringBuilder().append("Set FCM token to: ").append(token);
        fcmToken = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages whose data map is empty are ignored here.
        if (remoteMessage.getData().size() > 0) {
            new StringBuilder().append("Message data payload: ").append(remoteMessage.getData());
            JSONObject data = new JSONObject(remoteMessage.getData());
            String title = getTitle(this, data);
            String body = getBody(data);
            Uri openUrl = parseOpenUrl(data);
            Bitmap image = loadImage(data, getResources());
            if (!TextUtils.isEmpty(body)) {
                showNotification(this, title, body, image, openUrl == null ? null : createContentIntent(this, openUrl));
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        new StringBuilder().append("Refreshed FCM token: ").append(token);
        setFcmToken(token);
        // The new token is both cached in the static field and passed to DeviceTokenStore.
        DeviceTokenStore.addToken(this, token);
    }

    /**
     * Nothing is sent if the TOKEN_URL preference is missing or malformed, or if settings is null.
     * Responses 200 and 201 count as success.
     */
    public static void sendTokenToServer(final Context context, AppSettings settings) {
        HttpURLConnection c = null;
        URL url = null;
        try {
            url = new URL(PreferenceSettings.getSettingOrNull(context, "com.jallator.android.moapp2.TOKEN_URL"));
        } catch (MalformedURLException e) {
            url = null;
            e.printStackTrace();
        }
        if (url != null && settings != null) {
            try {
                new StringBuilder().append("Sending FCM token to ").append(url.toString());
                c = ServerRequest.RequestFactory.openConnection(context, settings, null, url, new ServerRequest.ConnectionConfigurator() {
                    @Override
                    public void configure(HttpURLConnection conn) throws ProtocolException {
                        conn.setRequestMethod("POST");
                    }
                });
                // The nested checks mean only codes other than 200 and 201 are logged.
                // getResponseCode also performs the request if it has not been sent yet.
                if (c.getResponseCode() != 200) {
                    if (c.getResponseCode() != 201) {
                        Log.e(TAG, "FCM token could not be sent: " + c.getResponseCode());
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                // Disconnect runs whether the request succeeded or threw, as long as a connection
                // was opened.
                if (c != null) {
                    c.disconnect();
                }
            }
        }
    }
}
