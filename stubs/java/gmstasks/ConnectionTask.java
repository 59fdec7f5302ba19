// Stand-in for a play-services task over an API connection.
package gmstasks;

public final class ConnectionTask {
    public final Object connection;

    public ConnectionTask(Object connection) {
        this.connection = connection;
    }
}
