// Stand-in for a socket library's WebSocket transport.
package transports;

import java.util.logging.Logger;

public class WebSocketTransport extends engineio.EngineTransport {
    public static final Logger logger = Logger.getLogger(WebSocketTransport.class.getName());
}
