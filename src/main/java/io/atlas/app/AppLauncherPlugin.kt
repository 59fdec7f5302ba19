/*
 * Serves two calls from Dart on the "io.atlas.app/app_launcher" channel. "launchApp" starts
 * another package's launch activity, and "isAppInstalled" asks the PackageManager whether the
 * package exists. onAttachedToEngine must run first, because it sets both lateinit fields that the
 * handlers read.
 */
package io.atlas.app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AppLauncherPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "io.atlas.app/app_launcher")
        channel.setMethodCallHandler(this)
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clears the handler so that the channel stops dispatching calls to this plugin after
        // detach.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "launchApp" -> {
                val packageName = call.argument<String>("packageName")
                // A missing or null argument is reported to Dart as an INVALID_ARGUMENT error, not
                // as false.
                if (packageName == null) {
                    result.error("INVALID_ARGUMENT", "packageName is required", null)
                    return
                }
                result.success(launchApp(packageName))
            }
            "isAppInstalled" -> {
                val packageName = call.argument<String>("packageName")
                if (packageName == null) {
                    result.error("INVALID_ARGUMENT", "packageName is required", null)
                    return
                }
                result.success(isAppInstalled(packageName))
            }
            else -> result.notImplemented()
        }
    }

    private fun launchApp(packageName: String): Boolean {
        return try {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            // A null launch intent means the package has nothing to launch, and the call reports
            // false.
            if (launchIntent != null) {
                // The context is the application context, not an Activity, and starting an
                // activity from it requires NEW_TASK.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(launchIntent)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun isAppInstalled(packageName: String): Boolean {
        return try {
            // Flags 0 asks for basic info only; NameNotFoundException maps to false, and any other
            // exception propagates.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
