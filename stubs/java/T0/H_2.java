// Stand-in for a media library's MIME type helpers.
package T0;

import java.util.Locale;

public final class H_2 {
    /** The MIME type trimmed and in lower case; null stays null. */
    public static String n(String mimeType) {
        return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.ROOT);
    }
}
