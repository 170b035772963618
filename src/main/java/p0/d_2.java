package p0;

import N0.i_2;

import android.content.Context;

import com.google.android.gms.common.api.internal.f_2;

import n0.s_2;
import n0.u_2;
import n0.v_2;

public final class d_2 extends l0.d_2 implements u_2 {

    public static final int n;
    private static final l0.a_2.g_2 k;
    private static final l0.a_2.a_3 l;
    private static final l0.a_2 m;

    static {
        n = 0;
        k = new l0.a_2.g_2();
        l = new c_2();
        // The API name and builder are created once and shared by all instances.
        m = new l0.a_2("ClientTelemetry.API", l, k);
    }

    public d_2(Context context, v_2 options) {
        super(context, m, options, l0.d_2.a_2.c);
    }

    @Override
    public final i_2 a(final s_2 data) {

        final f_2.a_2 builder = f_2.a();

        // The call is marked not auto-resolvable and carries a b_2 task with the data.
        builder.d(x0.d_2.a);
        builder.c(false);
        builder.b(new b_2(data));

        // The returned task completes once b_2 finishes the send.
        return c(builder.a());

    }

}
