/*
 * Runs once at process start. It loads the native library "atlas_core" and records the outcome in
 * companion flags, then creates a Flutter engine, runs the default Dart entrypoint and caches the
 * engine under ENGINE_ID. MainActivity later looks up that key. A failure in either step is logged
 * and does not stop the app.
 */
package io.atlas.app

import android.app.Application
import android.os.Build
import android.util.Log
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

class AtlasApplication : Application() {
    companion object {
        const val ENGINE_ID = "atlas_engine"
        /**
         * Readable from anywhere but set only by loadNativeLibraries. When it stays false after
         * onCreate, nativeLibraryError holds the loader's message.
         */
        var isNativeLibraryLoaded = false
            private set
        var nativeLibraryError: String? = null
            private set
    }

    override fun onCreate() {
        super.onCreate()

        // 加载原生库并记录加载结果
        loadNativeLibraries()

        // 预热 Flutter 引擎
        preWarmFlutterEngine()
    }

    /**
     * 加载原生库，只支持 arm64-v8a 架构
     */
    private fun loadNativeLibraries() {
        // 记录设备支持的 ABI 列表用于调试
        val supportedAbis = Build.SUPPORTED_ABIS.joinToString(", ")

        // An UnsatisfiedLinkError is caught, leaving the flag false and storing the message
        // instead of crashing the process.
        try {
            // 加载 libatlas_core.so
            System.loadLibrary("atlas_core")
            isNativeLibraryLoaded = true
        } catch (e: UnsatisfiedLinkError) {
            nativeLibraryError = e.message
            Log.e("AtlasApplication", "Failed to load native libraries. Device ABIs: $supportedAbis", e)
            Log.e("AtlasApplication", "This app requires arm64-v8a architecture")
        }
    }

    /**
     * 预热 Flutter 引擎
     */
    private fun preWarmFlutterEngine() {
        try {
            // If creation or the entrypoint fails, nothing is cached, so MainActivity gets null
            // from the cache and falls back.
            val flutterEngine = FlutterEngine(this)
            // 执行 Dart 入口以完成引擎初始化
            flutterEngine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
            )
            // 将引擎缓存供 MainActivity 使用
            FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine)
        } catch (e: Exception) {
            // 仅记录日志
            Log.e("AtlasApplication", "Flutter 引擎预热失败: ${e.message}")
        }
    }
}
