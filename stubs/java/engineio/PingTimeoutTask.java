// Stand-in for a socket library's ping timeout task.
package engineio;

public final class PingTimeoutTask {
    public final EngineSocket socket;

    public PingTimeoutTask(EngineSocket socket) {
        this.socket = socket;
    }
}
