// Stand-in for a library value made from an int, which the chat SDK makes before its logging
// interceptor.
package b1;

public final class d_2 {
    public final int a;

    public d_2(int a) {
        this.a = a;
    }
}
