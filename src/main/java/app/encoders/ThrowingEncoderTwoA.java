/*
 * Singleton encoder; class setup feeds C.s_2.A with C.s_2.q on r0.class for n0_2 numbers 1 and 2.
 * Method a always throws C.s_2.d of its first argument.
 */
package app.encoders;

import U3.n0_2;
import U3.q0_2;
import U3.r0;

public final class ThrowingEncoderTwoA implements m5.d_2 {

    public static final ThrowingEncoderTwoA INSTANCE = new ThrowingEncoderTwoA();

    static {
        C.s_2.A(C.s_2.q(r0.class, new n0_2(1, q0_2.DEFAULT)));
        C.s_2.A(C.s_2.q(r0.class, new n0_2(2, q0_2.DEFAULT)));
    }

    @Override
    public final void a(Object obj, Object obj2) {
        throw C.s_2.d(obj);
    }
}
