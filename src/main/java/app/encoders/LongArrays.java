/*
 * Helpers for long values: joining arrays with an int-size check, and a 32-bit hash of one long.
 */
package app.encoders;

import com.google.common.base.Preconditions;

public abstract class LongArrays {

    public static long[] concat(long[]... arrays) {
        long total = 0;
        for (long[] array : arrays) {
            total += array.length;
        }
        int size = (int) total;
        // The total is summed as a long so an overflow is caught; 2^31 elements cast to int gives
        // -2^31, which does not match, so the check fails.
        Preconditions.checkArgument(total == size, "the total number of elements (%s) in the arrays must fit in an int", total);
        long[] result = new long[size];
        int offset = 0;
        for (long[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static int hashCode(long value) {
        // Folds the high 32 bits into the low ones; for example, 1L << 32 hashes to 1.
        return (int) (value ^ (value >>> 32));
    }
}
