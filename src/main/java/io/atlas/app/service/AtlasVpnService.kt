/*
 * Runs the device-wide tunnel. A start builds a VPN interface that captures all IPv4 traffic,
 * optionally only for listed apps or for all but them. It then detaches the interface's descriptor
 * and hands it to Core.startTun with a socket-protect callback and a per-connection app lookup.
 * Requests arrive as start-command actions or as direct start() calls through LocalBinder. The
 * process-wide isRunning flag gates start and stop, and each successful change is broadcast within
 * the app.
 */
package io.atlas.app.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.util.Log

import compat.Compat
import compat.VpnBuilderCompat

import io.atlas.app.R
import io.atlas.app.core.Core

import channels.Channels

import java.net.InetSocketAddress

import org.json.JSONObject

class AtlasVpnService : VpnService() {

    companion object {
        private const val TAG = "AtlasVpnService"

        const val ACTION_START = "io.atlas.app.action.START_VPN"
        const val ACTION_STOP = "io.atlas.app.action.STOP_VPN"
        const val ACTION_VPN_STATE_CHANGED = "io.atlas.app.VPN_STATE_CHANGED"

        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "atlas_vpn_channel"

        private const val IPV4_ADDRESS = "198.18.0.1"
        private const val IPV4_PREFIX = 16
        private const val NET_ANY = "0.0.0.0"

        private const val DNS = "198.18.0.2"

        /**
         * Read by the tile; only start() and stop() change it, so it can lag a stop action that
         * onStartCommand has not yet handled.
         */
        var isRunning = false
            private set
        var currentFd = -1
            private set
    }

    inner class LocalBinder : Binder() {
        fun getService(): AtlasVpnService = this@AtlasVpnService
    }

    private val binder = LocalBinder()

    private val connectivity: ConnectivityManager? by lazy {
        getSystemService(ConnectivityManager::class.java)
    }
    /**
     * Caches package names by uid for resolverProcess; a uid with no package is stored as an empty
     * string and never looked up again.
     */
    private val uidPackageNameMap = mutableMapOf<Int, String>()

    override fun onBind(intent: Intent): IBinder = binder

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // On O and later, foreground is entered on every command before the action is handled, and
        // the channel is created first because notifications there need one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
            startForeground(NOTIFICATION_ID, createNotification())
        }
        // A null intent, as after a sticky restart, or an unknown action matches no branch and
        // leaves the service in the foreground without a tunnel.
        when (intent?.action) {
            ACTION_START -> if (!start()) {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            ACTION_STOP -> {
                stop()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        stop()
        super.onDestroy()
    }

    override fun onLowMemory() {
        Core.forceGC()
        super.onLowMemory()
    }

    fun start(): Boolean {
        // Repeat calls, such as the binder call that follows the ACTION_START command, return true
        // without rebuilding anything.
        if (isRunning) {
            Log.w(TAG, "VPN 已经在运行")
            return true
        }

        try {
            val builder = Builder()
                .addAddress(IPV4_ADDRESS, IPV4_PREFIX)
                .addRoute(NET_ANY, 0)
                .addDnsServer(DNS)
                .setMtu(9000)
                .setSession("Atlas")
                .setBlocking(false)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                VpnBuilderCompat.setUnmetered(builder)
            }

            // 读取按应用代理配置（SharedPreferences: per_app_proxy.config）
            try {
                // The stored JSON needs enabled set to true, a mode of "allowed" or "disallowed"
                // and a non-empty packages array. Any other combination, or a parse error caught
                // below, leaves every app routed through the tunnel.
                val prefs = getSharedPreferences("per_app_proxy", MODE_PRIVATE)
                val cfg = prefs.getString("config", null)
                if (cfg != null) {
                    val obj = JSONObject(cfg)
                    val enabled = obj.optBoolean("enabled", false)
                    val mode = obj.optString("mode", "")
                    val arr = obj.optJSONArray("packages")
                    if (enabled && mode.isNotEmpty() && arr != null && arr.length() > 0) {
                        val packages = mutableListOf<String>()
                        for (i in 0 until arr.length()) {
                            packages.add(arr.getString(i))
                        }
                        // Only one list is applied, since a builder takes allowed or disallowed
                        // apps but not both; a package that cannot be added is logged and skipped.
                        when (mode) {
                            "allowed" -> {
                                packages.forEach { pkg ->
                                    try { builder.addAllowedApplication(pkg) } catch (e: Exception) { Log.w(TAG, "跳过无效包名(allowed): $pkg") }
                                }
                                val pm = packageManager
                                packages.forEach { pkg ->
                                    try { pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString() } catch (_: Exception) {}
                                }
                            }
                            "disallowed" -> {
                                packages.forEach { pkg ->
                                    try { builder.addDisallowedApplication(pkg) } catch (e: Exception) { Log.w(TAG, "跳过无效包名(disallowed): $pkg") }
                                }
                                val pm = packageManager
                                packages.forEach { pkg ->
                                    try { pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString() } catch (_: Exception) {}
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "读取按应用代理配置失败: ${e.message}")
            }

            // establish returns null when the system refuses, for example without consent; the
            // throw sends that case to the failure path below.
            val tunInterface = builder.establish() ?: throw NullPointerException("建立 VPN 被系统拒绝")
            // detachFd moves ownership of the descriptor to currentFd, so the ParcelFileDescriptor
            // no longer closes it, and a later failure must close it by hand.
            currentFd = tunInterface.detachFd()

            Core.startTun(
                currentFd,
                { fd: Int -> protect(fd) },
                this::resolverProcess,
                "gvisor",
                "$IPV4_ADDRESS/$IPV4_PREFIX",
                DNS
            )

            isRunning = true
            // setPackage limits the broadcast to this app, so in-app receivers such as the tile
            // hear it.
            sendBroadcast(Intent(ACTION_VPN_STATE_CHANGED).setPackage(packageName))
            return true
        } catch (e: Exception) {
            Log.e(TAG, "启动 VPN 失败", e)
            // A detached fd that the kernel never took is closed here.
            if (!isRunning && currentFd != -1) {
                ParcelFileDescriptor.adoptFd(currentFd).close()
                currentFd = -1
            }
            return false
        }
    }

    fun stop() {
        // If Core.stopTun throws, isRunning stays true and no broadcast is sent, so a later stop()
        // tries again.
        if (!isRunning) return
        try {
            Core.stopTun()
            isRunning = false
            currentFd = -1
            sendBroadcast(Intent(ACTION_VPN_STATE_CHANGED).setPackage(packageName))
        } catch (e: Exception) {
            Log.e(TAG, "停止 VPN 失败", e)
        }
    }

    // 根据连接查找所属应用的包名，结果按 uid 缓存
    private fun resolverProcess(
        protocol: Int,
        source: InetSocketAddress,
        target: InetSocketAddress,
        uid: Int
    ): String {
        // From Q the owner uid is looked up with ConnectivityManager from the protocol and address
        // pair, and the uid argument is ignored. Before Q the uid argument is used as is, and -1
        // yields an empty string.
        val ownerUid = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectivity?.getConnectionOwnerUid(protocol, source, target) ?: -1
        } else uid
        if (ownerUid == -1) return ""
        if (ownerUid !in uidPackageNameMap) {
            // The first package sharing the uid is kept. For example, if uid 10123 is unseen, the
            // first name returned is stored and returned, and later calls for 10123 skip the
            // lookup.
            uidPackageNameMap[ownerUid] = packageManager?.getPackagesForUid(ownerUid)?.firstOrNull() ?: ""
        }
        return uidPackageNameMap[ownerUid] ?: ""
    }

    private fun createNotification(): Notification {
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            packageManager.getLaunchIntentForPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Compat.notificationBuilder(this) else Notification.Builder(this)
        builder.setContentTitle(getString(R.string.app_name))
            .setContentText("VPN 已连接")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentIntent(pendingIntent)
            .setOngoing(true)

        return builder.build()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Compat.prepareChannels()
            val channel = Compat.newChannel(getString(R.string.app_name)).apply {
                Compat.configureChannel(this)
            }
            Channels.register(channel)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }
}
