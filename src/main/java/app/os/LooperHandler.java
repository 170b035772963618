package app.os;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the given looper.
 */
public class LooperHandler extends Handler {
    /**
     * Messages and posts run on the thread of the given looper.
     */
    public LooperHandler(Looper looper) {
        super(looper);
    }
}
