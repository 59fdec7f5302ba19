// Stand-in for a protocol-buffer encoder's field property value.
package U3;

public final class n0_2 implements r0 {
    private final int tag;
    private final q0_2 intEncoding;

    public n0_2(int tag, q0_2 intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public q0_2 intEncoding() {
        return intEncoding;
    }
}
