// Stand-in for a media library's format builder.
package T0;

public final class n_2 {
    /** The sample MIME type. */
    public String m;
}
