/*
 * Tells whether a span starts at a given offset; text that is not Spanned always gives false.
 */
package app.encoders;

import android.text.Spanned;

public abstract class SpanUtil {


    public static boolean spanStartsAt(CharSequence text, Object span, int start) {
        return text instanceof Spanned && ((Spanned) text).getSpanStart(span) == start;
    }
}
