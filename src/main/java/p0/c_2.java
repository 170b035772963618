package p0;

import android.content.Context;
import android.os.Looper;

import m0.i_2;

import n0.v_2;

/**
 * Builds the client, casting the untyped options to v_2.
 */
final class c_2 extends l0.a_2.a_3 {
    @Override
    public final l0.a_2.f_2 d(Context context, Looper looper, n0.e_2 clientSettings, Object options,
            m0.d_2 connectionCallbacks, i_2 connectionFailedListener) {
        v_2 telemetryOptions = (v_2) options;
        // A wrong options type fails here with ClassCastException.
        return new e_2(context, looper, clientSettings, telemetryOptions, connectionCallbacks, connectionFailedListener);
    }
}
