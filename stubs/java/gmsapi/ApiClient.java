// Stand-in for a play-services API client: connected until it disconnects.
package gmsapi;

public class ApiClient {
    public boolean connected = true;
    public String disconnectReason;

    public void disconnect(String reason) {
        connected = false;
        disconnectReason = reason;
    }
}
