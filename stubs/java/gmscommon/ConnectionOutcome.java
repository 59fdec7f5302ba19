// Stand-in for a play-services connection result: its status code.
package gmscommon;

public final class ConnectionOutcome {
    public final int code;

    public ConnectionOutcome(int code) {
        this.code = code;
    }
}
