// Stand-in for a futures library's delayed future.
package futures;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class DelayedFuture<V> extends FutureTask<V> {
    public DelayedFuture(Callable<V> callable) {
        super(callable);
    }
}
