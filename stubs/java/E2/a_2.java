// Stand-in for a library's builder: the slots that a config copies by position.
package E2;

public final class a_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
}
