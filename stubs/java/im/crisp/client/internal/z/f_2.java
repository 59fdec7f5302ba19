// Stand-in for the chat SDK's view pager.
package im.crisp.client.internal.z;

public final class f_2 extends androidx.viewpager.widget.l_2 {}
