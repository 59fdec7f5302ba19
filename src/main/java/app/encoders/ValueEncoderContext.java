/*
 * Passes one string or boolean, together with the current field and skipTag, to one of three
 * encoder types chosen by encoderKind: 0 goes to t0_2, 1 to V3.f_2, and any other number to
 * p5.f_2. The encoder is cast at each call, so a kind that does not match the encoder's real class
 * fails with ClassCastException, and only after valueEncoded has been set.
 */
package app.encoders;

import U3.t0_2;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

/**
 * Single-use context: one value may be encoded, then every further c or d call throws EncodingException.
 */
public final class ValueEncoderContext implements m5.g_2 {

    /**
     * Picks the dispatch branch in c and d; it is fixed at construction and never checked, so an
     * unknown number uses the default branch.
     */
    public final int encoderKind;
    public final m5.e_2 encoder;

    /**
     * skipTag and field are read at each call, so set them before encoding.
     */
    public boolean skipTag;
    /**
     * Set before the encoder call, so a failed encode still blocks any second attempt on this
     * context.
     */
    public boolean valueEncoded;
    /**
     * Null until assigned; it goes to the encoder exactly as it is.
     */
    public m5.c_2 field;



    public ValueEncoderContext(m5.e_2 encoder, int kind) {
        this.encoderKind = kind;
        this.valueEncoded = false;
        this.skipTag = false;
        this.encoder = encoder;
    }

    @Override
    public final m5.g_2 c(String str) throws IOException {
        switch (encoderKind) {
            case 0:
                if (valueEncoded) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                }
                valueEncoded = true;
                ((t0_2) encoder).c(field, str, skipTag);
                return this;

            case 1:
                if (valueEncoded) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                }
                valueEncoded = true;
                ((V3.f_2) encoder).c(field, str, skipTag);
                return this;

            // Every kind other than 0 and 1 lands here, for example 2 or -1; p5.f_2 takes strings
            // through f rather than c.
            default:
                if (valueEncoded) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                }
                valueEncoded = true;
                ((p5.f_2) encoder).f(field, str, skipTag);
                return this;
        }
    }

    @Override
    public final m5.g_2 d(boolean z) throws IOException {
        switch (encoderKind) {
            // Booleans go to the encoder's integer path as 1 for true and 0 for false; the p5.f_2
            // branch uses its method c for this.
            case 0:
                if (valueEncoded) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                }
                valueEncoded = true;
                ((t0_2) encoder).d(field, z ? 1 : 0, skipTag);
                return this;

            case 1:
                if (valueEncoded) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                }
                valueEncoded = true;
                ((V3.f_2) encoder).d(field, z ? 1 : 0, skipTag);
                return this;

            default:
                if (valueEncoded) {
                    throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
                }
                valueEncoded = true;
                ((p5.f_2) encoder).c(field, z ? 1 : 0, skipTag);
                return this;
        }
    }
}
