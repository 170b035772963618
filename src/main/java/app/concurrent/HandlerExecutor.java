package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.os.LooperHandler;

/**
 * Executes tasks by posting them to a handler on the given looper.
 */
public class HandlerExecutor implements Executor {

    /**
     * All posts go to this one handler, so tasks run one at a time, in submission order, on the
     * looper's thread.
     */
    private final Handler handler;

    /**
     * Commands passed to execute run on the thread of the given looper, not on the caller's
     * thread.
     */
    public HandlerExecutor(Looper looper) {
        this.handler = new LooperHandler(looper);
    }

    @Override
    public final void execute(Runnable command) {
        this.handler.post(command);
    }
}
