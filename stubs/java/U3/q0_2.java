// Stand-in for a protocol-buffer encoder's int encodings.
package U3;

public enum q0_2 {
    DEFAULT, SIGNED, FIXED
}
