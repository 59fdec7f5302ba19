/*
 * Watches connectivity through a registered network callback and passes each "available" and
 * "lost" event to a synchronized list of listeners. It also stops an interceptor chain with an
 * IOException when no usable network is present, and builds the OkHttp client. It derives a
 * website id from the last URL path segment of a_2.j().y(), and caches it until that input
 * changes. b(context) registers the callback once; c(context) unregisters it so that a later
 * b(context) can register again.
 */
package im.crisp.client.internal.l

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import im.crisp.client.external.Crisp
import im.crisp.client.external.Logger
import im.crisp.client.internal.b.a_2
import im.crisp.client.internal.f.d_2
import java.io.IOException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Watches network connectivity, gates requests on it and builds the HTTP client
 */
object b_2 {

    // region Constants

    private const val BASE_URL = "https://crisp.chat/"

    // endregion

    // region Properties

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private val listeners: MutableList<b_3> = mutableListOf()

    /**
     * Result of d(), kept together with lastWebsiteId, the input it was derived from.
     */
    private var cachedWebsiteId: String? = null
    private var lastWebsiteId: String? = null

    // endregion

    // region Inner classes

    interface b_3 {
        /**
         * Called for each listener when a network becomes available; b() is called when one is
         * lost.
         */
        fun a()
        fun b()
    }

    // endregion

    // region Methods

    /**
     * Proceeds with the chain's request when the network is reachable
     *
     * @param apiRequest [RealInterceptorChain]
     * @return the response
     */
    @JvmStatic
    fun a(apiRequest: RealInterceptorChain): Response = proceedIfConnected(apiRequest)

    /**
     * Logs the message at INFO level through Crisp.a with a fixed tag.
     */
    @JvmStatic
    fun b(message: String) = log(message)

    /**
     * Stop monitoring network connectivity
     */
    @JvmStatic
    fun c(context: Context) {
        // Does nothing when no callback is registered; clearing the field afterwards lets
        // b(context) register a fresh one.
        networkCallback?.let {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.unregisterNetworkCallback(it)
            networkCallback = null
        }
    }

    /**
     * Gets the cached website id
     */
    @JvmStatic
    @Throws(d_2::class)
    fun d(): String {
        val currentWebsiteId = a_2.j().y()
        // Recomputes only when nothing is cached yet or the source value differs from the one last
        // parsed.
        if (cachedWebsiteId == null || currentWebsiteId != lastWebsiteId) {
            try {
                val base = URL("$BASE_URL$currentWebsiteId")
                // The URI is rebuilt from protocol, host and path only, so any query or fragment
                // is dropped. For example, "abc?x=1" gives the path "/abc", which splits to ["",
                // "abc"], so the result is "abc". With a trailing slash, "x/y/" gives ["", "x",
                // "y", ""], trimmed to ["", "x", "y"], so the result is "y".
                val path = URI(base.protocol, base.host, base.path, null).toURL().path
                    .split("/").dropLastWhile { it.isEmpty() }
                cachedWebsiteId = path[path.size - 1]
                // Set only after parsing succeeds, so a thrown d_2 leaves the previous cached pair
                // unchanged.
                lastWebsiteId = currentWebsiteId
            } catch (exception: MalformedURLException) {
                throw d_2("Invalid WebsiteID", exception)
            } catch (exception: URISyntaxException) {
                throw d_2("Invalid WebsiteID", exception)
            }
        }
        // Non-null here because either the cache was already filled or the branch above assigned
        // it.
        return cachedWebsiteId!!
    }

    /**
     * Check if network is connected
     * @return true if connected
     */
    @JvmStatic
    fun e(): Boolean = a(null as Context?)

    /**
     * Called when network becomes available
     */
    @JvmStatic
    fun f() = notifyAvailable()

    /**
     * Called when network is lost
     */
    @JvmStatic
    fun g() = notifyLost()

    /**
     * Builds the HTTP client with interceptors
     */
    @JvmStatic
    fun a(): OkHttpClient {
        val headerInterceptor = c_2()
        val builder = OkHttpClient.Builder()
        // c_2 is a network interceptor, while the logging interceptor below is an application
        // interceptor, so each sits at a different point in the OkHttp chain.
        builder.networkInterceptors().add(headerInterceptor)

        val logLevel = Crisp.e().toHttpLevel()

        // The logging interceptor is added only when the level mapped from Crisp.e() is not NONE.
        if (logLevel != HttpLoggingInterceptor.Level.NONE) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = logLevel
            builder.interceptors().add(loggingInterceptor)
        }
        return builder.build()
    }

    @JvmStatic
    @Synchronized
    fun a(listener: b_3): Boolean {
        // Rejects duplicates and returns false, so each listener is notified at most once per
        // event.
        if (listeners.contains(listener)) {
            return false
        }

        listeners.add(listener)
        return true
    }

    @JvmStatic
    @Synchronized
    fun b(listener: b_3): Boolean {
        // Returns false when the listener was never added.
        if (!listeners.contains(listener)) {
            return false
        }
        listeners.remove(listener)
        return true
    }

    @JvmStatic
    fun b(context: Context) {
        // 注册网络监听
        if (networkCallback == null) {
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                // Runs on a ConnectivityManager callback thread and forwards to the synchronized
                // notify methods.
                override fun onAvailable(network: Network) {
                    f()
                }

                override fun onLost(network: Network) {
                    g()
                }
            }
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().build(),
                networkCallback!!
            )
        }
    }

    @Synchronized
    private fun notifyLost() {
        for (listener in listeners) {
            listener.b()
        }
    }

    @Synchronized
    private fun notifyAvailable() {
        for (listener in listeners) {
            listener.a()
        }
    }

    /**
     * Throws before proceeding, so OkHttp reports the call as an I/O failure instead of sending
     * the request.
     */
    private fun proceedIfConnected(httpRequest: Interceptor.Chain): Response {
        if (!e()) {
            throw IOException("No network connectivity")
        }
        val requestParam: Request = httpRequest.request()
        return httpRequest.proceed(requestParam)
    }

    private fun log(message: String) {
        Crisp.a(Logger.Level.INFO, "Crisp", message)
    }

    @JvmStatic
    fun a(context: Context?): Boolean {
        // Uses the given context or Crisp.d(); returns false when neither is available.
        val ctx = context ?: Crisp.d() ?: return false
        return try {
            val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // 对于API 29+使用新的API，对于低版本使用旧的API以保持兼容性
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                val activeNetwork = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                // On API 29 and above, only Wi-Fi, cellular or Ethernet transports count, and a
                // null active network gives null capabilities and so false.
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
            } else {
                @Suppress("DEPRECATION")
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                // Older releases accept a network that is still connecting.
                activeNetworkInfo?.isConnectedOrConnecting == true
            }
        } catch (e: SecurityException) {
            // A SecurityException, such as one caused by lacking network-state permission, counts
            // as offline.
            false
        }
    }

    // endregion
}
