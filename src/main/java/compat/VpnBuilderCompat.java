/*
 * Callers must check for API 29 or newer first, since Builder.setMetered does not exist below it.
 */
package compat;

import android.net.VpnService;

/**
 * API 29 call on the VPN builder.
 */
public final class VpnBuilderCompat {
    /** Marks the VPN as not metered, so apps treat it like the network under it. */
    public static void setUnmetered(VpnService.Builder builder) {
        builder.setMetered(false);
    }
}
