/*
 * Copies five builder slots, a to e, of an E2.a_2 into final fields, casting each to its expected
 * type; a value of the wrong type fails with ClassCastException in the constructor.
 */
package app.encoders;

import U3.I_2;
import U3.S5_2;
import U3.V5_2;

public final class ResolvedConfig {
    public final V5_2 clientConfig;
    public final I_2 decoder;
    public final I_2 encoder;
    public final S5_2 clock;
    public final ValueWrapper transport;

    public ResolvedConfig(E2.a_2 builder) {
        this.clientConfig = (V5_2) builder.a;
        this.transport = (ValueWrapper) builder.b;
        this.encoder = (I_2) builder.c;
        this.decoder = (I_2) builder.d;
        this.clock = (S5_2) builder.e;
    }
}
