// Stand-in for a protocol-buffer encoder context: writes fields to the stream, the tag and int
// encoding taken from the field descriptor's r0 property.
package U3;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class t0_2 implements m5.e_2 {
    private final OutputStream out;
    public final HashMap encoders;
    public final HashMap fallbackEncoders;
    public final s0_2 fallbackEncoder;

    public t0_2(OutputStream out, HashMap encoders, HashMap fallbackEncoders, s0_2 fallbackEncoder) {
        this.out = out;
        this.encoders = encoders;
        this.fallbackEncoders = fallbackEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /** A length-delimited string field; skipTag leaves the tag out. */
    public t0_2 c(m5.c_2 field, String value, boolean skipTag) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (!skipTag) varint((field.b(r0.class).tag() << 3) | 2);
        varint(bytes.length);
        out.write(bytes);
        return this;
    }

    /** An int field in the descriptor's int encoding; skipTag leaves the tag out. */
    public t0_2 d(m5.c_2 field, int value, boolean skipTag) throws IOException {
        r0 property = field.b(r0.class);
        boolean fixed = property.intEncoding() == q0_2.FIXED;
        if (!skipTag) varint((property.tag() << 3) | (fixed ? 5 : 0));
        if (fixed) {
            for (int i = 0; i < 4; i++) out.write(value >>> (8 * i));
        } else if (property.intEncoding() == q0_2.SIGNED) {
            varint((value << 1) ^ (value >> 31));
        } else {
            varint(value);
        }
        return this;
    }

    private void varint(long value) throws IOException {
        value &= 0xffffffffL;
        while ((value & ~0x7fL) != 0) {
            out.write((int) ((value & 0x7f) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
