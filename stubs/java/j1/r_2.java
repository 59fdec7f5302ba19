// Stand-in for a media library's failure to query the device's codecs.
package j1;

public final class r_2 extends Exception {
    public r_2(Throwable cause) {
        super(cause);
    }
}
