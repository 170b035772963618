package p0;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import m0.i_2;

import n0.h_2;
import n0.v_2;

public final class e_2 extends h_2 {
    private final v_2 I;

    public e_2(Context context, Looper looper, n0.e_2 clientSettings, v_2 options,
            m0.d_2 connectionCallbacks, i_2 connectionFailedListener) {
        // 270 is passed to the base class as the service id.
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
        this.I = options;
    }

    @Override
    public final k0.d_2[] A() {
        return x0.d_2.b;
    }

    @Override
    protected final Bundle F() {
        // Options are sent as the bundle with the service request.
        return this.I.b();
    }

    @Override
    public final int u() {
        // Minimum required service version.
        return 203400000;
    }

    @Override
    protected final String J() {
        // Must match the descriptor used in x below.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String K() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean N() {
        // The base class gets true from N.
        return true;
    }

    @Override
    protected final IInterface x(IBinder binder) {
        p0.a_2 service;
        // A null binder means no service, so null is returned.
        if (binder == null) {
            service = null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            // Uses the local object when in the same process, otherwise wraps the binder.
            service = localInterface instanceof p0.a_2 ? (p0.a_2) localInterface : new p0.a_2(binder);
        }
        return service;
    }
}
