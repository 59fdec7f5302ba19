// Stand-in for a play-services API connection: its client, suspended until resumed.
package gmsinternal;

public final class ApiConnection {
    public final gmsapi.ApiClient client;
    public boolean suspended = true;

    public ApiConnection(gmsapi.ApiClient client) {
        this.client = client;
    }

    public void resume() {
        suspended = false;
    }
}
