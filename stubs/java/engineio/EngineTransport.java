// Stand-in for a socket library's transport: an emitter that sends packets.
package engineio;

import emitter.EventEmitter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import packets.EnginePacket;

public class EngineTransport extends EventEmitter {
    public volatile boolean writable;
    public TransportState readyState = TransportState.OPEN;
    public final List<EnginePacket> sent = new CopyOnWriteArrayList<>();

    public void send(EnginePacket[] packets) {
        sent.addAll(Arrays.asList(packets));
    }
}
