// Stand-in for a media library's codec selector; b takes the device's codecs as listed.
package j1;

public final class h_2 {
    public static final h_2 b = new h_2();
}
