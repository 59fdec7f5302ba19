package io.atlas.app.core

import java.net.InetSocketAddress

/**
 * JNI face of the proxy kernel, the native library atlas_core that AtlasApplication loads.
 */
object Core {
    /** Sends a JSON request; the kernel answers once, on a thread of its own, through cb. */
    external fun invokeAction(request: String, cb: (String?) -> Unit)

    /** The kernel's traffic counters as JSON: {"up":N,"down":N}. */
    external fun getTraffic(onlyProxy: Boolean): String?

    /** Drops the loaded config and stops listening. */
    external fun forceGC()

    /** Hands the TUN fd to the kernel, which reads packets from it until stopTun. */
    external fun startTun(
        fd: Int,
        protect: (Int) -> Boolean,
        resolverProcess: (Int, InetSocketAddress, InetSocketAddress, Int) -> String,
        stack: String,
        address: String,
        dns: String
    )

    /** Stops reading and closes the TUN fd. */
    external fun stopTun()
}
