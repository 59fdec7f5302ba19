// Stand-in for a socket library's socket: an emitter over its current transport.
package engineio;

import emitter.EventEmitter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import packets.EnginePacket;

public class EngineSocket extends EventEmitter {
    public static final Logger logger = Logger.getLogger(EngineSocket.class.getName());

    public SocketState readyState = SocketState.OPEN;
    public EngineTransport transport;
    public boolean upgrading;
    public final List<EnginePacket> writeBuffer = new ArrayList<>();

    public static void setTransport(EngineSocket socket, EngineTransport transport) {
        socket.transport = transport;
    }

    /** Sends the buffered packets unless closed, upgrading or the transport is busy. */
    public void flush() {
        if (readyState != SocketState.CLOSED && transport != null && transport.writable && !upgrading && !writeBuffer.isEmpty()) {
            transport.send(writeBuffer.toArray(new EnginePacket[0]));
            // The buffer empties at once and no flush event fires, where engine.io keeps the
            // packets until the transport drains.
            writeBuffer.clear();
        }
    }

    public void onClose(String reason, Exception cause) {
        readyState = SocketState.CLOSED;
        emit("close", reason, cause);
    }
}
