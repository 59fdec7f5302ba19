// Stand-in for a library's builder: the slots that a config copies by position.
package B;

public final class f_2 {
    public Object b;
}
