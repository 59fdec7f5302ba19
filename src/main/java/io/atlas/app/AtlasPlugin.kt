/*
 * Bridges a Flutter method channel to a native proxy core and to an Android VPN service. Calls
 * enter onMethodCall, which dispatches by name to helpers that build JSON request strings for
 * Core, start and bind AtlasVpnService, or read and write a per-app proxy config in
 * SharedPreferences. Replies that come from Core callbacks, service connections or worker threads
 * are posted to the main looper through mainHandler before they reach a Result or the channel. VPN
 * consent goes through the attached activity: startVpn parks the pending Result, and
 * onActivityResult resumes it. A broadcast receiver, registered while the plugin is attached to
 * the engine, pushes VPN state changes to Dart as onVpnStateChanged.
 */
package io.atlas.app

import io.atlas.app.core.Core
import io.atlas.app.service.AtlasVpnService
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference

/**
 * Engine attach and detach manage the channel and the broadcast receiver. Activity attach and
 * detach manage the activity reference and the activity-result listener, so VPN consent can only
 * be requested while an activity is attached.
 */
class AtlasPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {

    companion object {
        /**
         * The Dart side must open a MethodChannel with this exact name for its calls to reach
         * onMethodCall.
         */
        private const val CHANNEL_NAME = "io.atlas.app/core"
        /**
         * Passed to startActivityForResult and matched in onActivityResult, so the VPN consent
         * reply is told apart from other activity results.
         */
        private const val VPN_PERMISSION_REQUEST_CODE = 1001
    }

    /**
     * Assigned in onAttachedToEngine before the receiver is registered, so onReceive always finds
     * it initialized.
     */
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    // 使用 WeakReference 持有 Activity，避免内存泄漏
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Set only in onServiceConnected and cleared by stopVpn and onServiceDisconnected, so it is
     * null whenever no binding is live.
     */
    private var vpnService: AtlasVpnService? = null
    /**
     * The one binding this plugin keeps. startVpnAfterPermission replaces it and stopVpn unbinds
     * it.
     */
    private var vpnConnection: ServiceConnection? = null
    /**
     * Holds at most one reply that is waiting on the consent dialog. onActivityResult answers it
     * and clears it.
     */
    private var vpnPermissionResult: MethodChannel.Result? = null
    /**
     * This plugin's own view of the core, not a query to Core. It becomes true only at the end of
     * the startCore chain and false in stopCore.
     */
    private var isKernelRunning = false
    /**
     * Flutter expects Result replies and invokeMethod calls on the platform thread, which is the
     * main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    // 标记是否已注册 BroadcastReceiver，用于防止重复注册/注销
    private var isReceiverRegistered = false

    // VPN 状态广播接收器
    private val vpnStateReceiver = object : BroadcastReceiver() {
        // The running state comes from the static AtlasVpnService.isRunning, not from intent
        // extras, so the broadcast only serves as a trigger to re-read it.
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == "io.atlas.app.VPN_STATE_CHANGED") {
                val isRunning = AtlasVpnService.isRunning

                // 确保在主线程调用 Flutter MethodChannel
                mainHandler.post {
                    try {
                        channel.invokeMethod("onVpnStateChanged", isRunning)
                    } catch (e: Exception) {
                        Log.e("AtlasPlugin", "推送 VPN 状态到 Flutter 失败: ${e.message}")
                    }
                }
            }
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The channel is created first so that broadcasts arriving right after registration can
        // already use it.
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
        context = binding.applicationContext

        // 注册 VPN 状态广播接收器
        try {
            val filter = IntentFilter("io.atlas.app.VPN_STATE_CHANGED")

            // Android 13 added the flags overload. RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts from this app and the system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(vpnStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                @Suppress("UnspecifiedRegisterReceiverFlag")
                context.registerReceiver(vpnStateReceiver, filter)
            }
            // Set only after registration succeeds. If registration threw, detach skips
            // unregister, which would otherwise throw IllegalArgumentException.
            isReceiverRegistered = true
        } catch (e: Exception) {
            Log.e("AtlasPlugin", "注册 VPN 状态广播接收器失败: ${e.message}")
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)

        // 注销 VPN 状态广播接收器（防止重复 unregister 导致 IllegalArgumentException）
        if (isReceiverRegistered) {
            try {
                context.unregisterReceiver(vpnStateReceiver)
                isReceiverRegistered = false
            } catch (e: Exception) {
                Log.e("AtlasPlugin", "注销 VPN 状态广播接收器失败: ${e.message}")
            }
        }
    }

    /**
     * Each branch wraps its helper so a thrown exception becomes a named error code. getTraffic
     * instead falls back to zero counters, and unknown method names get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startCore" -> {
                try {
                    val configPath = call.argument<String>("configPath")
                    if (configPath != null) {
                        startCore(configPath, result)
                    } else {
                        result.error("INVALID_ARGUMENT", "configPath is required", null)
                    }
                } catch (e: Exception) {
                    result.error("START_FAILED", e.message, null)
                }
            }
            "stopCore" -> {
                try {
                    stopCore(result)
                } catch (e: Exception) {
                    result.error("STOP_FAILED", e.message, null)
                }
            }
            "invokeAction" -> {
                try {
                    // A missing action or params argument becomes an empty string and is still
                    // forwarded to the core.
                    val action = call.argument<String>("action") ?: ""
                    val params = call.argument<String>("params") ?: ""
                    invokeAction(action, params, result)
                } catch (e: Exception) {
                    result.error("INVOKE_FAILED", e.message, null)
                }
            }
            "getTraffic" -> {
                try {
                    val traffic = getTraffic()
                    result.success(traffic)
                } catch (e: Exception) {
                    result.success(mapOf("upload" to 0L, "download" to 0L))
                }
            }
            "isRunning" -> {
                result.success(isRunning())
            }
            "startVpn" -> {
                try {
                    startVpn(result)
                } catch (e: Exception) {
                    result.error("VPN_START_FAILED", e.message, null)
                }
            }
            "stopVpn" -> {
                try {
                    stopVpn(result)
                } catch (e: Exception) {
                    result.error("VPN_STOP_FAILED", e.message, null)
                }
            }
            "prepareVpn" -> {
                prepareVpn(result)
            }
            "isVpnRunning" -> {
                result.success(AtlasVpnService.isRunning)
            }
            // 分应用代理单元
            "getInstalledApps" -> {
                try {
                    // 异步执行，避免阻塞
                    Thread {
                        try {
                            val apps = getInstalledApps()
                            mainHandler.post {
                                result.success(apps)
                            }
                        } catch (e: Exception) {
                            mainHandler.post {
                                result.error("GET_APPS_FAILED", e.message, null)
                            }
                        }
                    }.start()
                } catch (e: Exception) {
                    result.error("GET_APPS_FAILED", e.message, null)
                }
            }
            "setPerAppProxyConfig" -> {
                try {
                    // Missing arguments fall back to disabled, an empty mode and no packages, and
                    // those defaults are what gets stored.
                    val enabled = call.argument<Boolean>("enabled") ?: false
                    val mode = call.argument<String>("mode") ?: ""
                    val packages = call.argument<List<String>>("packages") ?: emptyList()

                    // 保存配置到 SharedPreferences（持久化）
                    val prefs = context.getSharedPreferences("per_app_proxy", Context.MODE_PRIVATE)
                    val jsonObj = org.json.JSONObject()
                    jsonObj.put("enabled", enabled)
                    jsonObj.put("mode", mode)
                    val jsonArray = org.json.JSONArray()
                    packages.forEach { jsonArray.put(it) }
                    jsonObj.put("packages", jsonArray)

                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // a getPerAppProxyConfig call made right after sees the new value.
                    prefs.edit()
                        .putString("config", jsonObj.toString())
                        .apply()

                    if (packages.isNotEmpty()) {
                        val pm = context.packageManager
                        for (pkg in packages) {
                            try {
                                pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString()
                            } catch (e: Exception) {
                            }
                        }
                    }

                    result.success(true)
                } catch (e: Exception) {
                    result.error("SET_CONFIG_FAILED", e.message, null)
                }
            }
            "getPerAppProxyConfig" -> {
                try {
                    val prefs = context.getSharedPreferences("per_app_proxy", Context.MODE_PRIVATE)
                    val configStr = prefs.getString("config", null)

                    // With nothing stored, the reply has the same three keys and the same defaults
                    // as a freshly saved empty config.
                    if (configStr != null) {
                        val jsonObj = org.json.JSONObject(configStr)
                        val mode = jsonObj.optString("mode", "")

                        // 从 JSON 中读取 packages 数组
                        val packagesArray = jsonObj.optJSONArray("packages")?.let { jsonArray ->
                            buildList {
                                for (i in 0 until jsonArray.length()) {
                                    add(jsonArray.getString(i))
                                }
                            }
                        } ?: emptyList()

                        result.success(mapOf(
                            "enabled" to jsonObj.optBoolean("enabled", false),
                            "mode" to mode,
                            "packages" to packagesArray
                        ))
                    } else {
                        result.success(mapOf(
                            "enabled" to false,
                            "mode" to "",
                            "packages" to emptyList<String>()
                        ))
                    }
                } catch (e: Exception) {
                    result.error("GET_CONFIG_FAILED", e.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }

    /**
     * 获取已安装应用列表
     */
    private fun getInstalledApps(): List<Map<String, Any?>> {
        // Lists apps with a launcher activity rather than every installed package. Each app gets
        // its package name, label, system flag and, when rendering succeeds, PNG icon bytes, and
        // the list comes back sorted by label.
        val pm = context.packageManager

        // 获取所有带启动入口的应用
        val intent = Intent(Intent.ACTION_MAIN, null).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }

        // API 33+ 使用 PackageManager.ResolveInfoFlags
        val launcherApps = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The ResolveInfoFlags overload exists from API 33, where the int-flags overload is
            // deprecated.
            pm.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0))
        } else {
            pm.queryIntentActivities(intent, 0)
        }

        // 需要排除的包名
        val excludePackages = setOf(
            context.packageName,
            "com.atlas.proxy",
            "io.atlas.app"
        )

        val apps = mutableListOf<Map<String, Any?>>()
        // Every launcher activity gives its own ResolveInfo, so an app with two launcher entries
        // would appear twice without this set. The first entry wins.
        val seenPackages = mutableSetOf<String>()

        for (resolveInfo in launcherApps) {
            val packageName = resolveInfo.activityInfo.packageName

            // 检查是否需要跳过
            if (packageName in excludePackages) continue
            // add returns false when the package was already seen, which skips duplicates in the
            // same step as recording them.
            if (!seenPackages.add(packageName)) continue

            val appInfo = resolveInfo.activityInfo.applicationInfo
            // FLAG_SYSTEM marks apps installed on the system image, and it stays set for updated
            // system apps.
            val isSystemApp = (appInfo.flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0

            // 获取应用图标（可选，可能影响性能）
            val iconBytes = try {
                val drawable = appInfo.loadIcon(pm)
                // Every icon is drawn into a fixed 72x72 pixel bitmap whatever the screen density.
                // PNG is lossless, so the quality argument of 100 has no effect.
                val bitmap = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888)
                val canvas = android.graphics.Canvas(bitmap)
                drawable.setBounds(0, 0, 72, 72)
                drawable.draw(canvas)
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                // The bitmap is recycled only after compress has copied its pixels into the
                // stream.
                bitmap.recycle()
                stream.toByteArray()
            } catch (e: Exception) {
                // If an icon fails to render, only the icon is dropped. The app still appears,
                // just without an "icon" key.
                null
            }

            val app = mutableMapOf<String, Any?>(
                "packageName" to packageName,
                "appName" to (appInfo.loadLabel(pm)?.toString() ?: packageName),
                "isSystemApp" to isSystemApp
            )
            if (iconBytes != null) {
                app["icon"] = iconBytes
            }
            apps.add(app)
        }

        // 按应用名排序
        if (apps.size > 1) {
            apps.sortBy { (it["appName"] as String).lowercase() }
        }

        return apps
    }

    /**
     * Runs five core requests (initClash, getConfig, setupConfig, startListener, getProxies), each
     * sent from the previous one's callback, so their order is fixed. No response is inspected,
     * and the channel reply stays pending until the fifth callback runs.
     */
    private fun startCore(configPath: String, result: MethodChannel.Result) {
        try {
            val configFile = File(configPath)
            if (!configFile.exists()) {
                result.error("CONFIG_NOT_FOUND", "配置文件不存在: $configPath", null)
                return
            }

            // 初始化 Clash Meta 内核
            // 1. initClash - 设置 home 目录
            val homeDir = configFile.parentFile?.absolutePath ?: context.filesDir.absolutePath
            // The config file's folder becomes the core's home directory, for example
            // /x/profiles/a.yaml gives /x/profiles. A bare relative name with no parent falls back
            // to filesDir.
            val initParamsJson = "{\"home-dir\":\"$homeDir\",\"version\":29}"
            // The inner JSON is embedded as a string value of "data". Backslashes are doubled
            // before quotes are escaped, because reversing the order would double the backslashes
            // added for the quotes. For example, {"a":"b"} becomes {\"a\":\"b\"}.
            val initEscaped = initParamsJson.replace("\\", "\\\\").replace("\"", "\\\"")
            // Ids are built from a step prefix and the current milliseconds, so requests sent
            // within the same millisecond still differ by their prefix.
            val initRequest = "{\"id\":\"init_${System.currentTimeMillis()}\",\"method\":\"initClash\",\"data\":\"${initEscaped}\"}"

            Core.invokeAction(initRequest) { response ->
                // 2. getConfig - 读取配置文件
                val configPathEscaped = configPath.replace("\\", "\\\\").replace("\"", "\\\"")
                val configRequest = "{\"id\":\"config_${System.currentTimeMillis()}\",\"method\":\"getConfig\",\"data\":\"${configPathEscaped}\"}"
                Core.invokeAction(configRequest) { configResponse ->
                    // 3. setupConfig - 注入配置到内核
                    val setupParamsJson = "{\"selected-map\":{},\"test-url\":\"http://www.gstatic.com/generate_204\"}"
                    val setupEscaped = setupParamsJson.replace("\\", "\\\\").replace("\"", "\\\"")
                    val setupRequest = "{\"id\":\"setup_${System.currentTimeMillis()}\",\"method\":\"setupConfig\",\"data\":\"${setupEscaped}\"}"
                    Core.invokeAction(setupRequest) { setupResponse ->
                        // 4. startListener - 启动代理端口
                        val listenerRequest = "{\"id\":\"listener_${System.currentTimeMillis()}\",\"method\":\"startListener\",\"data\":\"\"}"
                        Core.invokeAction(listenerRequest) { listenerResponse ->
                            // 5. getProxies - 获取代理列表
                            val proxiesRequest = "{\"id\":\"proxies_${System.currentTimeMillis()}\",\"method\":\"getProxies\",\"data\":\"\"}"
                            Core.invokeAction(proxiesRequest) { proxiesResponse ->
                                isKernelRunning = true
                                // 确保在主线程返回结果
                                mainHandler.post {
                                    result.success(true)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // This catch only covers the synchronous setup. Exceptions thrown later inside the
            // Core callbacks happen outside this try.
            Log.e("AtlasPlugin", "启动内核失败", e)
            result.error("START_FAILED", e.message, null)
        }
    }

    private fun stopCore(result: MethodChannel.Result) {
        try {
            // Core.forceGC is called only when this plugin believes the core is running. The reply
            // is true in either case, so repeated stops are harmless.
            if (isKernelRunning) {
                // forceGC 用于停止内核
                Core.forceGC()
                isKernelRunning = false
            }
            result.success(true)
        } catch (e: Exception) {
            Log.e("AtlasPlugin", "停止内核失败", e)
            result.error("STOP_FAILED", e.message, null)
        }
    }

    private fun invokeAction(method: String, params: String, result: MethodChannel.Result) {
        try {
            val paramsEscaped = params.replace("\\", "\\\\").replace("\"", "\\\"")
            // Same escaping as startCore, but the id is the bare timestamp and the method name is
            // inserted without escaping.
            val requestJson = "{\"id\":\"${System.currentTimeMillis()}\",\"method\":\"$method\",\"data\":\"${paramsEscaped}\"}"

            // invokeAction 是异步的，使用回调获取结果
            Core.invokeAction(requestJson) { response ->
                // 确保在主线程返回结果
                mainHandler.post {
                    // A null core response is sent as "{}", so Dart always receives a string.
                    if (response != null) {
                        result.success(response)
                    } else {
                        result.success("{}")
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("AtlasPlugin", "invokeAction 失败: $method", e)
            result.error("INVOKE_FAILED", e.message, null)
        }
    }

    private fun getTraffic(): Map<String, Long> {
        return try {
            // Core.getTraffic 直接返回流量信息
            val trafficJson = Core.getTraffic(false)
            // 解析 JSON: {"up":1234,"down":5678}
            val match = Regex("\"up\":\\s*(\\d+).*\"down\":\\s*(\\d+)").find(trafficJson ?: "")

            if (match != null) {
                // toLongOrNull turns a digit run too long for a Long into 0 instead of throwing.
                val upload = match.groupValues[1].toLongOrNull() ?: 0L
                val download = match.groupValues[2].toLongOrNull() ?: 0L

                mapOf("upload" to upload, "download" to download)
            } else {
                mapOf("upload" to 0L, "download" to 0L)
            }
        } catch (e: Exception) {
            mapOf("upload" to 0L, "download" to 0L)
        }
    }

    private fun isRunning(): Boolean = isKernelRunning

    private fun prepareVpn(result: MethodChannel.Result) {
        try {
            // VpnService.prepare returns null when consent is already granted. This method only
            // reports that state and never shows the dialog itself.
            val intent = VpnService.prepare(context)
            if (intent == null) {
                result.success(true)
            } else {
                Log.w("AtlasPlugin", "需要请求 VPN 权限")
                result.success(false)
            }
        } catch (e: Exception) {
            Log.e("AtlasPlugin", "检查 VPN 权限失败", e)
            result.error("PREPARE_FAILED", e.message, null)
        }
    }

    private fun startVpn(result: MethodChannel.Result) {
        try {
            val intent = VpnService.prepare(context)
            // A non-null intent means the system consent dialog must be shown first, and the reply
            // is deferred until onActivityResult.
            if (intent != null) {
                // 使用 WeakReference 安全获取 Activity
                val activity = activityRef?.get()
                if (activity != null) {
                    vpnPermissionResult = result
                    activity.startActivityForResult(intent, VPN_PERMISSION_REQUEST_CODE)
                } else {
                    Log.e("AtlasPlugin", "无法获取 Activity，无法请求 VPN 权限")
                    // With no attached activity the dialog cannot be shown, so the reply is false
                    // rather than an error.
                    result.success(false)
                }
            } else {
                startVpnAfterPermission(result)
            }
        } catch (e: Exception) {
            Log.e("AtlasPlugin", "启动 VPN 失败", e)
            result.error("VPN_START_FAILED", e.message, null)
        }
    }

    private fun startVpnAfterPermission(result: MethodChannel.Result) {
        try {
            val serviceIntent = Intent(context, AtlasVpnService::class.java)
            serviceIntent.action = "io.atlas.app.action.START_VPN"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a background start needs startForegroundService, after which the
                // platform requires the service to call startForeground within a short time limit.
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }

            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    // If the binder is not a LocalBinder, vpnService stays null and the reply is
                    // false.
                    val binder = service as? AtlasVpnService.LocalBinder
                    vpnService = binder?.getService()
                    val success = vpnService?.start() ?: false
                    // 确保在主线程返回结果
                    mainHandler.post {
                        result.success(success)
                    }
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    vpnService = null
                }
            }

            // Binding gives direct access to the service instance, and start() runs only once the
            // connection is made. An earlier binding is dropped, so only one connection is kept.
            vpnConnection?.let { context.unbindService(it) }
            vpnConnection = connection
            // BIND_AUTO_CREATE creates the service if it is not already running. The Result is
            // answered only in onServiceConnected.
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            Log.e("AtlasPlugin", "启动 VPN 失败", e)
            // Failures in this step reply false instead of an error, matching the path where no
            // activity is attached.
            result.success(false)
        }
    }

    private fun stopVpn(result: MethodChannel.Result) {
        try {
            // The service instance is stopped and the binding released before the STOP_VPN intent
            // is sent, so the service also gets the stop action when it was never bound here.
            vpnService?.stop()
            vpnConnection?.let { context.unbindService(it) }
            vpnConnection = null
            vpnService = null
            val serviceIntent = Intent(context, AtlasVpnService::class.java)
            serviceIntent.action = "io.atlas.app.action.STOP_VPN"
            context.startService(serviceIntent)
            result.success(true)
        } catch (e: Exception) {
            Log.e("AtlasPlugin", "停止 VPN 失败", e)
            result.error("VPN_STOP_FAILED", e.message, null)
        }
    }

    /**
     * Returning true marks the consent result as handled. Other request codes return false so
     * other listeners can take them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == VPN_PERMISSION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On consent the start goes on, and the Dart reply later comes from
                // onServiceConnected. On refusal the caller gets false at once.
                vpnPermissionResult?.let { startVpnAfterPermission(it) }
                vpnPermissionResult = null
            } else {
                vpnPermissionResult?.success(false)
                vpnPermissionResult = null
            }
            return true
        }
        return false
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // 使用 WeakReference 持有 Activity
        activityRef = WeakReference(binding.activity)
        // Registering here lets the VPN consent dialog's outcome reach onActivityResult.
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // A pending vpnPermissionResult survives the configuration change. The listener is added
        // again on reattach so the consent reply can still arrive.
        activityRef = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activityRef = WeakReference(binding.activity)
        // The recreated activity gets its own weak reference and result listener.
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivity() {
        // Without an activity, startVpn can no longer show the consent dialog and replies false.
        activityRef = null
    }
}
