/*
 * Exposes the VPN as a Quick Settings toggle. A click reads the shared running flag of
 * AtlasVpnService. It then either sends the service a stop action or, once VPN consent exists,
 * starts it and calls start() through a short-lived local binding. The tile face is redrawn from
 * that flag when listening starts and on each state-change broadcast. The receiver only hears
 * those broadcasts between onStartListening and onStopListening.
 */
package io.atlas.app.service

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

import compat.Compat

import io.atlas.app.R

class AtlasTileService : TileService() {

    companion object {
        private const val TAG = "AtlasTileService"
    }

    /**
     * Each ACTION_VPN_STATE_CHANGED broadcast, sent by the service after a start or stop, only
     * redraws the tile; the intent's extras are not read.
     */
    private val vpnStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateTileState()
        }
    }

    private var isReceiverRegistered = false

    private fun openApp() {
        // Null when the package has no launcher activity, and then the click opens nothing.
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // From API 34 the Intent overload is deprecated, so the launch intent is wrapped in an
            // immutable PendingIntent with request code 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val pendingIntent = PendingIntent.getActivity(
                    this, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                startActivityAndCollapse(pendingIntent)
            } else {
                @Suppress("DEPRECATION")
                startActivityAndCollapse(it)
            }
        }
    }

    private fun startVpn() {
        val intent = Intent(this, AtlasVpnService::class.java)
        intent.action = AtlasVpnService.ACTION_START
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Compat.startForegroundService(this, intent) else startService(intent)
        // 绑定服务后调用 start()，然后解绑
        bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                val lb = binder as? AtlasVpnService.LocalBinder
                lb?.getService()?.start()
                updateTileState()
                try { unbindService(this) } catch (_: Exception) {}
            }
            override fun onServiceDisconnected(name: ComponentName?) {}
        }, Context.BIND_AUTO_CREATE)
    }

    private fun stopVpn() {
        val intent = Intent(this, AtlasVpnService::class.java)
        intent.action = AtlasVpnService.ACTION_STOP
        startService(intent)
        // The stop itself happens later in onStartCommand, so this redraw can still show the
        // running state until the broadcast from stop() corrects it.
        updateTileState()
    }

    private fun updateTileState() {
        // qsTile is null while the tile is not bound, and then nothing is drawn.
        val tile = qsTile ?: return
        val running = AtlasVpnService.isRunning
        tile.state = if (running) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.label = getString(R.string.app_name)
        tile.contentDescription = if (running) "VPN 已连接" else "VPN 未连接"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) tile.subtitle = if (running) "已连接" else "未连接"
        tile.updateTile()
    }

    override fun onClick() {
        super.onClick()
        if (AtlasVpnService.isRunning) {
            stopVpn()
        } else {
            // prepare returns an intent while the user has not granted VPN consent, so the app is
            // opened instead of starting a tunnel that establish would refuse.
            val vpnIntent = VpnService.prepare(this)
            if (vpnIntent != null) {
                openApp()
                return
            }
            startVpn()
        }
    }

    override fun onStartListening() {
        super.onStartListening()
        if (!isReceiverRegistered) {
            val filter = IntentFilter(AtlasVpnService.ACTION_VPN_STATE_CHANGED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Compat.registerReceiver(this, vpnStateReceiver, filter) else registerReceiver(vpnStateReceiver, filter)
            isReceiverRegistered = true
        }
        updateTileState()
    }

    override fun onStopListening() {
        super.onStopListening()
        if (isReceiverRegistered) {
            try { unregisterReceiver(vpnStateReceiver) } catch (_: Exception) {}
            isReceiverRegistered = false
        }
    }
}
