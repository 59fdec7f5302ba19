/*
 * Narrows a long to a byte after checking its range.
 */
package app.encoders;

import com.google.common.base.Preconditions;

public abstract class ByteCasts {

    public static byte checkedCastToByte(long value) {
        // value >> 8 is 0 only for 0 to 255, so 200 passes and casts to -56, while -1 fails.
        Preconditions.checkArgument((value >> 8) == 0, "out of range: %s", value);
        return (byte) value;
    }
}
