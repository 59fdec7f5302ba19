// Stand-in for an executor library's serial executor: queues tasks and drains them one at a time
// on the executor it wraps.
package executor;

import app.swipe.TaskRunner;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public WorkerState state = WorkerState.IDLE;
    public long runCount;
    private final Executor executor;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (queue) {
            queue.add(task);
        }
        executor.execute(new TaskRunner(this, 15));
    }
}
