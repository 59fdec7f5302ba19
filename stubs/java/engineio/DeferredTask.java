// Stand-in for a socket library's deferred task: what it runs on.
package engineio;

public final class DeferredTask {
    public final Object payload;

    public DeferredTask(Object payload) {
        this.payload = payload;
    }
}
