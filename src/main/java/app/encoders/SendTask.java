/*
 * Wraps a transport and its packets in a Runnable so the send can be queued and done later; run
 * hands the whole array to transport.send in one call.
 */
package app.encoders;

import engineio.EngineTransport;
import packets.EnginePacket;

/**
 * Sends packets on a transport when run on the event loop.
 */
public final class SendTask implements Runnable {
    public final EngineTransport transport;
    public final EnginePacket[] packets;
    public final int kind;
    public final boolean flag;

    public SendTask(EngineTransport transport, EnginePacket[] packets, int kind, boolean flag) {
        this.transport = transport;
        this.packets = packets;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        transport.send(packets);
    }
}
