// Stand-in for the Flutter embedding's BinaryMessenger (no Flutter engine here): it routes a call
// from the Dart side to the handler set on its channel, and records the calls the app makes to
// the Dart side.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Calls made to the Dart side, as "channel method arguments", oldest first. */
    public final List<String> toDart = new ArrayList<>();

    /** Delivers a call from the Dart side; a channel without a handler answers not implemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
