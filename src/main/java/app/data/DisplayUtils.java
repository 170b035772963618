/*
 * Gets the default display through the window service and reports either its full real metrics or
 * the metrics the context's resources use, which can be smaller.
 */
package app.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public abstract class DisplayUtils {

    public static Display getDefaultDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * The metrics of the whole default display.
     */
    public static DisplayMetrics getDefaultDisplayMetrics(Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics fills the passed object with the whole display, including areas that
        // system bars cover.
        getDefaultDisplay(context).getRealMetrics(metrics);
        return metrics;
    }

    /**
     * The metrics the context's resources are chosen by.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
