/*
 * Holds a class-to-encoder map, a fallback map and a fallback encoder, and uses them to serialize
 * a j6 value to bytes. Method a registers an encoder and drops any fallback entry for that class,
 * so the explicit one wins. encode wraps a new byte stream in a t0_2 context that shares these
 * maps, then runs the encoder registered for j6.
 */
package app.encoders;

import U3.j6;
import U3.s0_2;
import U3.t0_2;

import com.google.firebase.encoders.EncodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class ObjectEncoderRegistry implements n5.a_2 {

    /**
     * The fallback the no-argument constructor supplies.
     */
    public static final s0_2 DEFAULT_FALLBACK = new s0_2(1);
    /**
     * The given maps are stored, not copied, so a later registration also changes the caller's
     * map.
     */
    public final HashMap encoders;
    public final HashMap fallbackEncoders;
    public final s0_2 fallbackEncoder;


    public ObjectEncoderRegistry(HashMap encoders, HashMap fallbackEncoders, s0_2 fallbackEncoder) {
        this.encoders = encoders;
        this.fallbackEncoders = fallbackEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public ObjectEncoderRegistry() {
        this(new HashMap(), new HashMap(), DEFAULT_FALLBACK);
    }

    @Override
    public n5.a_2 a(Class cls, m5.d_2 encoder) {
        this.encoders.put(cls, encoder);
        this.fallbackEncoders.remove(cls);
        return this;
    }

    public byte[] encode(j6 j) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            t0_2 context = new t0_2(outputStream, this.encoders, this.fallbackEncoders, this.fallbackEncoder);
            m5.a_2 encoder = (m5.d_2) this.encoders.get(j6.class);

            // With no j6 encoder registered, encoding stops with an EncodingException.
            if (encoder == null) {
                throw new EncodingException("No encoder for " + j6.class);
            }

            encoder.a(j, context);
        } catch (IOException e) {
            // Ignored; whatever was written so far is returned.
        }
        return outputStream.toByteArray();
    }
}
