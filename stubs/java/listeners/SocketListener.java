// Stand-in for a socket library's WebSocket listener: the transport it reports to.
package listeners;

public final class SocketListener {
    public final Object transport;

    public SocketListener(Object transport) {
        this.transport = transport;
    }
}
