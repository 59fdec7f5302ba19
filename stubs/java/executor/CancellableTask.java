// Stand-in for an executor library's cancellable task: runs its pending runnable at most once.
package executor;

import java.util.concurrent.atomic.AtomicReference;

public final class CancellableTask implements Runnable {
    public final AtomicReference<Runnable> pending;

    public CancellableTask(Runnable task) {
        pending = new AtomicReference<>(task);
    }

    @Override
    public void run() {
        Runnable task = pending.getAndSet(null);
        if (task != null) task.run();
    }
}
