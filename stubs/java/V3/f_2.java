// Stand-in for a second library's protocol-buffer encoder context, written as U3.t0_2.
package V3;

import java.io.OutputStream;
import java.util.HashMap;

public final class f_2 extends U3.t0_2 {
    public f_2(OutputStream out, HashMap encoders, HashMap fallbackEncoders, U3.s0_2 fallbackEncoder) {
        super(out, encoders, fallbackEncoders, fallbackEncoder);
    }
}
