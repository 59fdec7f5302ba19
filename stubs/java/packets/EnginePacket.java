// Stand-in for a socket library's packet: a type and its data.
package packets;

public final class EnginePacket {
    public final String type;
    public final Object data;

    public EnginePacket(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
