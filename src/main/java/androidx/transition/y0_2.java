package androidx.transition;

import android.net.VpnService;

/**
 * API 29 call on the VPN builder.
 */
public final class y0_2 {
    /** Marks the VPN as not metered, so apps treat it like the network under it. */
    public static void o(VpnService.Builder builder) {
        builder.setMetered(false);
    }
}
