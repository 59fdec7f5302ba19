// Stand-in for a socket library's socket states.
package engineio;

public enum SocketState {
    OPENING, OPEN, CLOSED
}
