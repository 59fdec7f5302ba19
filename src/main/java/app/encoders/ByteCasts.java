package app.encoders;

import U3.f1_2;

public abstract class ByteCasts {

    public static byte checkedCastToByte(long value) {
        // Accepts only 0 to 255. 200 passes and becomes byte -56; -1 and 256 fail.
        f1_2.b((value >> 8) == 0, "out of range: %s", value);
        return (byte) value;
    }
}
