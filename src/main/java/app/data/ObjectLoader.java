package app.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.SoftReference;

import config.AppSettings;
import com.ximpleware.NavException;
import com.ximpleware.ParseException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;

/**
 * Base class to asynchronously load objects, using a cache and checking for updates if needed.
 * <p/>
 * All caching and update logic is implemented here, subclasses only have to provide methods for
 * downloading, reading local copies, refresh checks and building result messages.
 * <p/>
 * Depending on whether you need transparent status messages, use StatusHandler or ResultHandler -
 * see notes there.
 */
public abstract class ObjectLoader extends ExecutorBase {

    public static interface ObjectValidator {
        boolean isValid(Context ctx, Object obj);
    }

    private final String key;
    private final Handler handler;

    /**
     * The last delivered object.
     * <p/>
     * The SoftReference can be used to avoid unnecessary deserialisation of a file.
     */
    private SoftReference cache;

    public ObjectLoader(String key,
                        Handler handler) {
        this.key = key;
        this.handler = handler;
    }

    protected abstract Object download(Context ctx, AppSettings cfg, Object cache) throws XPathParseException, XPathEvalException, NavException, ParseException, IOException;

    /**
     * DOWNLOAD_SUCCEEDED_OR_FAILED is sent from the finally block so every DOWNLOAD_STARTED gets a
     * matching end status, even when download throws.
     */
    private Object loadWithStatus(Context ctx, AppSettings cfg, final Object cache) throws XPathParseException, XPathEvalException, NavException, ParseException, IOException {
        sendStatus(StatusHandler.Status.DOWNLOAD_STARTED);
        try {
            return download(ctx, cfg, cache);
        } finally {
            sendStatus(StatusHandler.Status.DOWNLOAD_SUCCEEDED_OR_FAILED);
        }
    }


    /**
     * @return true, if the cache for the object in question is outdated and needs to be refreshed.
     */
    protected abstract boolean needsRefresh(Context ctx, Object cache);


    /**
     * Checks the server for updates.
     * <p/>
     * This method is not thread safe.
     */
    private void update(Context ctx, AppSettings cfg, Object cache, Handler handler) throws XPathParseException, XPathEvalException, NavException, ParseException, IOException {
        // With no cached or local copy there is nothing to fall back on, so the download result is
        // delivered as unchanged and any exception propagates to loadAsync.
        if (cache == null) {
            Object obj = loadWithStatus(ctx, cfg, null);
            deliver(obj, false, handler);
        } else {
            if (needsRefresh(ctx, cache)) {
                Object obj = loadWithStatus(ctx, cfg, cache);
                // The downloaded object must implement ObjectValidator or this cast throws
                // ClassCastException; it is asked whether it may replace the old cache.
                final boolean isValid = ((ObjectValidator) obj).isValid(ctx, cache);
                if (isValid) {
                    deliver(obj, true, handler);
                    return;
                }
            }
            // Reached when no refresh is needed or the new object was rejected, so the caller
            // still gets the existing copy.
            deliver(cache, false, handler);
        }
    }

    /**
     * Sets the cache and delivers the result to the caller.
     * This method is not thread safe.
     *
     * @param changed true, if the object changed in contrast to what was already present,
     *                and if true, a status message is sent.
     */
    private void deliver(Object obj, boolean changed, Handler handler) {
        // Runs on the single executor thread, which is why deliver and update need no locking
        // among themselves.
        this.cache = new SoftReference(obj);
        handler.sendMessage(createMessage(obj));
        // The status handler from the constructor is separate from the per-call result handler and
        // may be null.
        if (changed && this.handler != null) {
            this.handler.sendMessage(StatusHandler.createStatusMessage(StatusHandler.Status.DOWNLOADED_NEWER_OBJECT));
        }
    }

    private void sendStatus(StatusHandler.Status status) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(StatusHandler.createStatusMessage(status));
    }


    protected abstract Message createMessage(Object status);

    protected abstract Object readLocal(Context ctx);

    /**
     * @return the cached version of the object.
     */
    public Object getCache() {
        if (cache != null) {
            return cache.get();
        }
        return null;
    }

    public void loadAsync(final Context ctx, final AppSettings cfg, final Handler handler) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Lookup order is the in-memory SoftReference, then the local copy from readLocal,
                // then the network.
                Object obj = getCache();
                if (obj == null) {
                    obj = readLocal(ctx);
                }
                if (obj == null) {
                    try {
                        update(ctx, cfg, null, handler);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Only the failed first load reports NO_OBJECT_AVAILABLE; the result
                        // handler still receives createMessage(null) below.
                        if (ObjectLoader.this.handler != null) {
                            ObjectLoader.this.handler.sendMessage(StatusHandler.createStatusMessage(StatusHandler.Status.NO_OBJECT_AVAILABLE));
                        }
                    }
                } else {
                    try {
                        update(ctx, cfg, obj, handler);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Reached only after an exception, so the caller gets whatever was found before
                // the update failed, possibly null.
                handler.sendMessage(createMessage(obj));
            }
        });
    }

    /**
     * Can be used to send status messages to the caller.
     * <p/>
     * The status is passed as the ordinal of {@link Status} in {@link Message#what}.
     */
    public static abstract class StatusHandler implements Handler.Callback {

        public static Message createStatusMessage(Status status) {
            final Message msg = new Message();
            // Receivers must map what back through Status.values(), so reordering the enum changes
            // the meaning of sent messages.
            msg.what = status.ordinal();
            return msg;
        }

        public static enum Status {
            DOWNLOAD_STARTED, DOWNLOAD_SUCCEEDED_OR_FAILED, NO_OBJECT_AVAILABLE, DOWNLOADED_NEWER_OBJECT;
        }
    }

    /**
     * Can be used to send result messages carrying the loaded object to the caller.
     */
    public static abstract class ResultHandler implements Handler.Callback {

        /**
         * The result travels in Message.obj; what is left at its default.
         */
        public static Message createResultMessage(Object result) {
            final Message msg = new Message();
            msg.obj = result;
            return msg;
        }

        public abstract void onResult(Object result);

        @Override
        public final boolean handleMessage(Message msg) {
            onResult(msg.obj);
            return true;
        }
    }
}
