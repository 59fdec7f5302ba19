/*
 * Holds what an automatic zoom reset decides from: the current zoom, why it last changed, when it
 * did, and state. setZoom writes the first three together, so idleTime measures from the latest
 * change, and a reset is expected only once that span reaches options.resetDelay while state is 2.
 */
package app.encoders;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The scanner's automatic zoom: state 2 is zoomed by it, and a reset task brings the zoom back to
 * 1 once it has been idle for options.resetDelay milliseconds.
 */
public final class AutoZoomController {
    public static final Logger logger = new Logger();

    public final Object lock = new Object();
    public final AtomicBoolean closed = new AtomicBoolean();
    public final Options options;
    public int state;
    public Future<?> zoomFuture;
    public float currentZoom = 1.0f;
    public ZoomEvent lastEvent;
    /**
     * Set at construction, so idleTime counts from creation until the first setZoom.
     */
    public long lastZoomTime = SystemClock.elapsedRealtime();

    public AutoZoomController(Options options) {
        this.options = options;
    }

    /** Milliseconds since the zoom last changed. */
    public long idleTime() {
        // elapsedRealtime keeps running through deep sleep and ignores wall-clock changes, so
        // setting the clock back can't shorten the idle span.
        return SystemClock.elapsedRealtime() - lastZoomTime;
    }

    public void setZoom(float zoom, ZoomEvent event, Runnable onSet) {
        currentZoom = zoom;
        lastEvent = event;
        lastZoomTime = SystemClock.elapsedRealtime();
        if (onSet != null) {
            onSet.run();
        }
    }

    public static final class Options {
        public final long resetDelay;

        public Options(long resetDelay) {
            this.resetDelay = resetDelay;
        }
    }

    public static final class Logger {
        public void debug(String message) {
            Log.d("AutoZoom", message);
        }
    }
}
