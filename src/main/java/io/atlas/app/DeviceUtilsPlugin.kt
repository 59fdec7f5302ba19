/*
 * Answers the "isTV" call on the "atlas/device_utils" channel by checking whether the
 * UiModeManager reports television mode. Any other method name gets notImplemented. The context
 * set in onAttachedToEngine must exist before any call arrives.
 */
package io.atlas.app

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 设备工具插件
 * 提供设备类型检测等功能
 */
class DeviceUtilsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    companion object {
        private const val CHANNEL_NAME = "atlas/device_utils"
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isTV" -> result.success(isTelevision())
            else -> result.notImplemented()
        }
    }

    /**
     * 检测当前设备是否为电视设备
     */
    private fun isTelevision(): Boolean {
        // The safe cast yields null if the service is missing or of another type, and the
        // comparison below then returns false.
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val isTv = uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        return isTv
    }
}
