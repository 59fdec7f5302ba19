// Stand-in for a media library's format.
package T0;

public final class o_2 {
    /** The sample MIME type. */
    public final String n;

    public o_2(n_2 builder) {
        this.n = builder.m;
    }
}
