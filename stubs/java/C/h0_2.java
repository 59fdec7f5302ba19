// Stand-in for a camera library's image proxy, which the camera hands in.
package C;

public interface h0_2 {
    /** The image format. */
    int j();

    int getWidth();

    int getHeight();

    /** The planes. */
    g0_2[] k();
}
