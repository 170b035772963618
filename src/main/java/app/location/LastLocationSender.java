/*
 * Contract for delivering the last known location to a Handler.
 */
package app.location;

import android.content.Context;
import android.os.Handler;

public interface LastLocationSender {

    void sendLastLocation(Context context, Handler handler);
}
