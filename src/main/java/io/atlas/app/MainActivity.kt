/*
 * Hosts the Flutter UI. It reuses the engine that AtlasApplication cached when one is available
 * and otherwise lets FlutterActivity create its own. It adds the three app plugins to whichever
 * engine is used.
 */
package io.atlas.app

import android.content.Context
import android.util.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // 注册插件
        flutterEngine.plugins.add(AtlasPlugin())
        flutterEngine.plugins.add(DeviceUtilsPlugin())
        flutterEngine.plugins.add(AppLauncherPlugin())
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        // 优先使用预热的 Flutter 引擎
        val cachedEngine = FlutterEngineCache.getInstance().get(AtlasApplication.ENGINE_ID)
        if (cachedEngine != null) {
            return cachedEngine
        }
        // 降级方案：使用默认引擎
        Log.w("MainActivity", "预热引擎不可用，使用默认引擎")
        // Returning null makes FlutterActivity create and own a new engine, which starts without
        // the pre-warmed Dart state.
        return null
    }
}
