// Stand-in for the Flutter embedding's DartExecutor: no Dart VM runs here; it carries the
// engine's BinaryMessenger and records the entrypoint it was asked to run.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public final class DartExecutor extends BinaryMessenger {
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        // A second call here replaces the recorded entrypoint, whereas Flutter's executor ignores
        // the call once Dart is running.
        this.entrypoint = entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    public static final class DartEntrypoint {
        public final String function;

        public DartEntrypoint(String function) {
            this.function = function;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
