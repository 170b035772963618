package p0;

import m0.j_2;

import n0.s_2;

/**
 * Task that sends the data to the telemetry service and completes the source.
 */
public final class b_2 implements j_2 {
    public final s_2 a;

    public b_2(final s_2 a) {
        this.a = a;
    }

    @Override
    public final void a(Object client, Object completionSource) {
        s_2 data = this.a;
        n0.c_2 telemetryClient = (e_2) client;
        N0.j_2 source = (N0.j_2) completionSource;
        int apiFlag = d_2.n;
        ((a_2) telemetryClient.I()).w0(data);
        // Completes with null once the send call returns.
        source.c(null);
    }
}
