// Stand-in for a socket library's polling transport.
package transports;

public class PollingTransport extends engineio.EngineTransport {}
