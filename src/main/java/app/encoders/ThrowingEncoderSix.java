/*
 * Singleton encoder; class setup passes C.s_2.q(r0.class, n0_2(k, q0_2.DEFAULT)) to C.s_2.A for k
 * from 1 to 6 and discards the results. Method a always throws what C.s_2.d builds from its first
 * argument.
 */
package app.encoders;

import U3.n0_2;
import U3.q0_2;
import U3.r0;

public final class ThrowingEncoderSix implements m5.d_2 {

    public static final ThrowingEncoderSix INSTANCE = new ThrowingEncoderSix();

    static {
        C.s_2.A(C.s_2.q(r0.class, new n0_2(1, q0_2.DEFAULT)));
        C.s_2.A(C.s_2.q(r0.class, new n0_2(2, q0_2.DEFAULT)));
        C.s_2.A(C.s_2.q(r0.class, new n0_2(3, q0_2.DEFAULT)));
        C.s_2.A(C.s_2.q(r0.class, new n0_2(4, q0_2.DEFAULT)));
        C.s_2.A(C.s_2.q(r0.class, new n0_2(5, q0_2.DEFAULT)));
        C.s_2.A(C.s_2.q(r0.class, new n0_2(6, q0_2.DEFAULT)));
    }

    @Override
    public final void a(Object obj, Object obj2) {
        throw C.s_2.d(obj);
    }
}
