// Stand-in for a library's builder: the slots that a config copies by position.
package P2;

public final class z_2 {
    public Object a;
}
