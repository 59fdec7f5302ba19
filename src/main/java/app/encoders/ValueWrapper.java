package app.encoders;

import U3.I_2;

import java.util.Arrays;
import java.util.Objects;

public final class ValueWrapper {
    public final I_2 value;

    public ValueWrapper(P2.z_2 builder) {
        this.value = (I_2) builder.a;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return (obj instanceof ValueWrapper) && Objects.equals(this.value, ((ValueWrapper) obj).value);
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array, so a null value gives 31 instead of throwing.
        return Arrays.hashCode(new Object[]{this.value});
    }
}
