// Stand-in for the chat SDK's configuration exception.
package im.crisp.client.internal.f;

public final class d_2 extends Exception {
    public d_2(String message, Throwable cause) {
        super(message, cause);
    }
}
