/*
 * Reads the content attribute of named meta tags from the page in a WebView and delivers each
 * value to an Android Handler. injectScript defines getHWSContent in the page; requestContent
 * queues a handler and runs JavaScript that passes the function's result back through the
 * HWS_INJECT bridge. Replies are matched to handlers purely by order, so injectScript must run
 * before any request.
 */
package org.jallator.android.moapp2.webview;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

public class MetaTagUtils {

    /**
     * handleMessage passes msg.obj as a String to onContent and reports the message handled; a
     * Handler built with this callback receives the values sent by get.
     */
    public static abstract class MessageCallback implements Handler.Callback {

        public abstract void onContent(String content);

        public static Message createMessage(String base64Content) {
            final Message message = new Message();
            message.obj = base64Content;
            return message;
        }

        public final boolean handleMessage(Message msg) {
            onContent((String) msg.obj);
            return true;
        }

    }

    private final WebView webView;
    /**
     * FIFO queue of waiting handlers, guarded by its own lock because get runs on a WebView
     * thread, not the caller's.
     */
    private final List handlers = new ArrayList();

    public MetaTagUtils(final WebView webView) {

        this.webView = webView;

        if (!webView.getSettings().getJavaScriptEnabled()) {
            throw new RuntimeException("Javascript must be activated");
        }

        webView.addJavascriptInterface(new JavaScriptInterface(), "HWS_INJECT");

    }

    public void requestContent(final String name, final Handler handler) {

        synchronized (handlers) {
            handlers.add(handler);
            // JSONObject.quote makes the name a quoted, escaped JavaScript string; adding and
            // loading under one lock keeps queue order equal to request order.
            webView.loadUrl("javascript:HWS_INJECT.get(getHWSContent(" + JSONObject.quote(name) + "))");
        }

    }

    public void injectScript() {

        final String script =
            "function getHWSContent(name) {" +
            "    var metas = document.getElementsByTagName('meta'),        meta, nameValue, contentValue;" +
            "    if (metas) {" +
            "        for (i = 0; i < metas.length; i++) {" +
            "            meta = metas[i];" +
            "            nameValue = meta.getAttribute('name');" +
            "            contentValue = meta.getAttribute('content');" +
            "            if (nameValue && nameValue.toUpperCase() === name.toUpperCase()) {" +
            "                return contentValue;" +
            "            }" +
            "        }" +
            "    }" +
            "    return '';" +
            "}";

        // The function text uses only single quotes so it can sit inside the double-quoted
        // script.text literal; a double quote in it would end the literal early.
        final String injectScript =
                ("var script = document.createElement('script');" +
                        "script.type = 'text/javascript';" +
                        "script.text = \"$JS$\";" +
                        "document.getElementsByTagName('head')[0].appendChild(script);")
                        .replace("$JS$", script);

        webView.loadUrl("javascript:" + injectScript);

    }


    /**
     * Base64 bytes are decoded as UTF-8 text and parsed as a JSON array; malformed JSON throws
     * JSONException.
     */
    public static JSONArray parseBase64Json(final String b64Value) throws JSONException {
        return new JSONArray(
                StringUtils.decodeString(
                        Base64.decode(b64Value, Base64.DEFAULT),
                        "UTF-8"
                )
        );
    }

    public class JavaScriptInterface {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void get(final String contentValue) {

            synchronized (handlers) {
                // The oldest handler pairs this reply with the earliest pending request.
                final Handler handler = (Handler) handlers.get(0);
                handlers.remove(0);
                handler.sendMessage(MessageCallback.createMessage(contentValue));
            }

        }
    }

}
