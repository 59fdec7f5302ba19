// Stand-in for the Flutter embedding's FlutterEngine: no renderer or Dart VM; it holds the
// DartExecutor (the messenger) and attaches plugins to itself and to the activity.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Plugins plugins;
    private ActivityPluginBinding activityBinding;

    public FlutterEngine(Context context) {
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public ActivityPluginBinding getActivityPluginBinding() {
        return activityBinding;
    }

    /** Attaches the activity, and every ActivityAware plugin to it. */
    public void attachToActivity(Activity activity) {
        // An earlier activity is replaced without any onDetachedFromActivity calls, while
        // Flutter's engine detaches the previous activity first.
        activityBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : plugins.added) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    public final class Plugins {
        private final FlutterPlugin.FlutterPluginBinding binding;
        final List<FlutterPlugin> added = new ArrayList<>();

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        public void add(FlutterPlugin plugin) {
            // This stub adds a plugin again even when one of its class is already added, whereas
            // Flutter's engine logs a warning and skips it.
            added.add(plugin);
            plugin.onAttachedToEngine(binding);
            if (plugin instanceof ActivityAware && activityBinding != null) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }
}
