// Stand-in for a socket library's event loop: runs tasks in order on one thread of its own.
package eventloop;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventLoop {
    private static Thread loopThread;
    private static final ExecutorService loop = Executors.newSingleThreadExecutor(task -> {
        loopThread = new Thread(task, "EventLoop");
        loopThread.setDaemon(true);
        return loopThread;
    });

    /** Runs the task now when on the loop, else queues it. */
    public static void execute(Runnable task) {
        if (Thread.currentThread() == loopThread) task.run(); else loop.execute(task);
    }

    /** Queues the task behind the ones waiting. */
    public static void executeLater(Runnable task) {
        loop.execute(task);
    }
}
