// Stand-in for a socket library's transport upgrade probe: shared one-slot state of the probe.
package engineio;

public final class UpgradeProbe {
    public final EngineSocket socket;
    public final boolean[] failed = {false};
    public final Runnable[] cleanup = new Runnable[1];
    public final EngineTransport[] transport = new EngineTransport[1];

    public UpgradeProbe(EngineSocket socket, EngineTransport transport, Runnable cleanup) {
        this.socket = socket;
        this.transport[0] = transport;
        this.cleanup[0] = cleanup;
    }
}
