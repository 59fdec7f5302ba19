// Stand-in for a protocol-buffer encoder's field property: the tag and how ints are written.
package U3;

public interface r0 {
    int tag();

    q0_2 intEncoding();
}
