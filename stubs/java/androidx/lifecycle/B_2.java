// Stand-in for a lifecycle library's observable value: f is the value posted from another thread,
// k (static) marks it not set, k(value) sets the value.
package androidx.lifecycle;

public class B_2 {
    public static final Object k = new Object();
    public final Object a = new Object();
    public volatile Object f = k;
    public Object value;
    public int version;

    public void k(Object value) {
        // Unlike LiveData, observers aren't notified here.
        this.value = value;
        version++;
    }
}
