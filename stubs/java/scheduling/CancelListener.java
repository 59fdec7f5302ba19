// Stand-in for a scheduling library's cancel listener: the task and the handler it was posted on.
package scheduling;

public final class CancelListener {
    public final Object task;
    public final Object handler;

    public CancelListener(Object task, Object handler) {
        this.task = task;
        this.handler = handler;
    }
}
