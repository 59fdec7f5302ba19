// Stand-in for a protocol-buffer encoder's fallback encoder: a type without an encoder fails.
package U3;

import com.google.firebase.encoders.EncodingException;

public final class s0_2 implements m5.d_2 {
    public final int kind;

    public s0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void a(Object value, Object context) {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}
