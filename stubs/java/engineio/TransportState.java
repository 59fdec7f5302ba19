// Stand-in for a socket library's transport states.
package engineio;

public enum TransportState {
    OPENING, OPEN, CLOSED
}
