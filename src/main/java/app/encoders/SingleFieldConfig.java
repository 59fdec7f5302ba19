/*
 * Keeps slot b of a B.f_2 builder as an h6_2.
 */
package app.encoders;

import U3.h6_2;

public final class SingleFieldConfig {
    public final h6_2 config;

    public SingleFieldConfig(B.f_2 builder) {
        this.config = (h6_2) builder.b;
    }
}
