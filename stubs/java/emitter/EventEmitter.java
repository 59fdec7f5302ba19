// Stand-in for a socket library's event emitter: listeners by event, called by emit.
package emitter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventEmitter {
    public interface Listener {
        void call(Object... args);
    }

    private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<>();

    public EventEmitter on(String event, Listener listener) {
        listeners.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
        return this;
    }

    public EventEmitter emit(String event, Object... args) {
        for (Listener listener : listeners.getOrDefault(event, List.of())) {
            listener.call(args);
        }
        return this;
    }
}
