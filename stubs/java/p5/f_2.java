// Stand-in for a third library's protocol-buffer encoder context: strings through f, ints
// through c, written as U3.t0_2.
package p5;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public final class f_2 extends U3.t0_2 {
    public f_2(OutputStream out, HashMap encoders, HashMap fallbackEncoders, U3.s0_2 fallbackEncoder) {
        super(out, encoders, fallbackEncoders, fallbackEncoder);
    }

    public f_2 f(m5.c_2 field, String value, boolean skipTag) throws IOException {
        c(field, value, skipTag);
        return this;
    }

    public f_2 c(m5.c_2 field, int value, boolean skipTag) throws IOException {
        d(field, value, skipTag);
        return this;
    }
}
