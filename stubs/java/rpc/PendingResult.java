// Stand-in for an RPC library's pending result: set once, with a value or an exception.
package rpc;

public final class PendingResult {
    public Object value;
    public Exception exception;
    private boolean done;

    public synchronized boolean trySetValue(Object value) {
        if (done) return false;
        this.value = value;
        return done = true;
    }

    public synchronized boolean trySetException(Exception exception) {
        if (done) return false;
        this.exception = exception;
        return done = true;
    }
}
