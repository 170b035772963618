package app.mainthread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Simple {@link Executor} implementation that runs all {@code execute()} calls
 * on the main thread (posts on a handler).
 */
public enum MainThreadExecutor implements Executor {
    INSTANCE;

    /**
     * Posting to a Handler bound to the main looper runs each command later on the main thread,
     * even when execute is called from it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
