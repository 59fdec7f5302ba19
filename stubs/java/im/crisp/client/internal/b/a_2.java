// Stand-in for the chat SDK's settings: the website id set by Crisp.configure.
package im.crisp.client.internal.b;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    public String websiteId;

    public static a_2 j() {
        return INSTANCE;
    }

    public String y() {
        return websiteId;
    }
}
