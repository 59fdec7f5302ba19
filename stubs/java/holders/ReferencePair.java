// Stand-in for a library's pair of held references.
package holders;

public final class ReferencePair {
    public Object first;
    public Object second;

    public ReferencePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
