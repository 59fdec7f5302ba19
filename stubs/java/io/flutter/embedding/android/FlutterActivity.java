// Stand-in for the Flutter embedding's FlutterActivity: on create it takes the provided engine
// (or a new one), attaches itself and lets the subclass configure the engine; activity results
// go to the listeners that plugins added.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
        flutterEngine.attachToActivity(this);
        // Unlike Flutter's FlutterActivity, this stub never runs a Dart entrypoint on the engine
        // it creates.
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /**
     * This empty default registers no plugins; Flutter's default registers the generated plugins
     * unless the host supplied the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.getActivityPluginBinding().onActivityResult(requestCode, resultCode, data);
    }
}
