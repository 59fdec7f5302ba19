// Stand-in for the Flutter embedding's FlutterEngineCache: engines kept by id.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public final class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    /**
     * Stores null; Flutter's put removes the id on null.
     */
    public void put(String id, FlutterEngine engine) {
        engines.put(id, engine);
    }

    public FlutterEngine get(String id) {
        return engines.get(id);
    }
}
