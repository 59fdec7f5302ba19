// Stand-in for an executor library's worker states.
package executor;

public enum WorkerState {
    IDLE, RUNNING
}
