/*
 * Fetches a JSON object over HTTP and hands it to an Android Handler. downloadAsync runs fetch on
 * a new thread and sends one message carrying the parsed object, or null after an IOException or
 * JSONException. JsonHandler unpacks that message on the handler's thread and passes the object to
 * onJson. The connection is opened through ServerRequest.RequestFactory with the context, settings
 * and location.
 */
package app.data;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppSettings;
import app.util.IoUtils;

public abstract class JsonDownloader {

    /**
     * Downloads a json async and delivers to the handler.
     */
    public static void downloadAsync(final Context ctx, final AppSettings owner, final Location location, final URL url, final Handler handler) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject json = fetch(ctx, owner, location, url);
                    handler.sendMessage(JsonHandler.createJsonMessage(json));
                } catch (IOException | JSONException e) {
                    // Receivers see a null json as the failure signal, so onJson implementations
                    // must accept null.
                    e.printStackTrace();
                    // send handler an empty message.
                    handler.sendMessage(JsonHandler.createJsonMessage(null));
                }
            }
        })).start();
    }

    /**
     * Downloads a json and returns it if available.
     * <p/>
     * Please consider using {@code downloadAsync()} instead.
     * <p/>
     *
     * @return the json object
     */
    static JSONObject fetch(Context ctx, final AppSettings owner, final Location location, URL url) throws IOException, JSONException {
        return downloadJson(ctx, owner, location, url);
    }


    private static JSONObject downloadJson(Context ctx, AppSettings owner, Location location, URL url) throws IOException, JSONException {
        InputStream in = null;
        HttpURLConnection con = null;
        try {
            con = ServerRequest.RequestFactory.openConnection(ctx, owner, location, url, null);
            in = con.getInputStream();
            // The whole body is read into a string before parsing; a top level that is not a JSON
            // object, such as an array, throws JSONException.
            return new JSONObject(IoUtils.streamToString(in));
        } finally {
            // Runs on success and failure; in stays null when opening or getInputStream threw,
            // hence the null-tolerant close and the con check.
            IoUtils.closeQuietly(in);
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public abstract static class JsonHandler implements Handler.Callback {

        public static Message createJsonMessage(JSONObject obj) {
            final Message msg = new Message();
            msg.obj = obj;
            return msg;
        }

        public abstract void onJson(JSONObject json);

        /**
         * Final so subclasses only implement onJson; every message counts as handled, and msg.obj
         * is cast without a check, so only messages built by createJsonMessage should reach this
         * callback.
         */
        @Override
        public final boolean handleMessage(Message msg) {
            onJson((JSONObject) msg.obj);
            return true;
        }
    }

}
