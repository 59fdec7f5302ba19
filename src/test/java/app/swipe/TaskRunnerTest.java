/*
 * Drives TaskRunner, which takes a target and a number and runs one action chosen by that number.
 * Each test builds its target by hand and runs it at once, then checks fields, logs or the heard
 * list; work queued on the event loop or main looper is flushed first with drainEventLoop, idleFor
 * or the shadow looper.
 */
package app.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import app.encoders.AutoZoomController;
import app.encoders.ZoomEvent;
import engineio.EngineSocket;
import engineio.EngineTransport;
import engineio.SocketState;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import packets.EnginePacket;
import transports.PollingTransport;
import transports.WebSocketTransport;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects every event and callback in order, so one equality check proves both content and
     * order.
     */
    private final List<String> heard = new ArrayList<>();

    private static void run(Object target, int type) {
        new TaskRunner(target, type).run();
    }

    /**
     * Returns once a marker queued on the event loop has run; waiting more than five seconds fails
     * the test.
     */
    private static void drainEventLoop() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        eventloop.EventLoop.executeLater(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private <T extends emitter.EventEmitter> T listenTo(T emitter, String event) {
        // Records the event name plus its first argument, if any, and returns the emitter so calls
        // can be nested.
        emitter.on(event, args -> heard.add(event + (args.length > 0 ? " " + args[0] : "")));
        return emitter;
    }

    @Test
    public void dragsResultsAndPingTimeouts() {
        DragHelper drag = new DragHelper(new ViewDragCallback() {
            public int clampViewPositionHorizontal(int left, View child) { return left; }
            public int clampViewPositionVertical(int top, View child) { return top; }
            public void onViewDragStateChanged(int state) { heard.add("drag " + state); }
            public boolean tryCaptureView(int pointerId, View child) { return true; }
            public void onViewPositionChanged(View changedView, int left, int top) {}
            public void onViewReleased(View releasedChild, float xvel, float yvel) {}
        });
        // Starting at 1 makes the move to 0 a real change, so the callback hears "drag 0";
        // DragHelper.setDragState stays silent when the state doesn't change.
        drag.dragState = 1;
        run(drag, 0);
        assertEquals(0, drag.dragState);

        rpc.PendingResult pending = new rpc.PendingResult();
        // No value was set, so type 1 fails the result with an IOException whose message is
        // TIMEOUT and logs under Rpc.
        run(pending, 1);
        assertEquals("TIMEOUT", pending.exception.getMessage());
        assertTrue(pending.exception instanceof IOException);
        assertEquals("No response", ShadowLog.getLogsForTag("Rpc").get(0).msg);
        rpc.PendingResult answered = new rpc.PendingResult();
        answered.trySetValue("ok");
        // A value already set keeps the timeout from adding an exception.
        run(answered, 1);
        assertNull(answered.exception);

        EngineSocket socket = listenTo(new EngineSocket(), "close");
        run(new engineio.PingTimeoutTask(socket), 2);
        // The second run must not close the socket again: heard ends up with a single close event.
        run(new engineio.PingTimeoutTask(socket), 2);
        assertEquals(SocketState.CLOSED, socket.readyState);
        assertEquals(List.of("drag 0", "close ping timeout"), heard);
    }

    @Test
    public void upgradesTheSocketTransport() throws Exception {
        EngineSocket socket = listenTo(new EngineSocket(), "upgrade");
        socket.upgrading = true;
        // A packet waiting in writeBuffer must be flushed to the new transport along with the
        // upgrade packet.
        socket.writeBuffer.add(new EnginePacket("message", "hi"));
        EngineTransport transport = new EngineTransport();
        transport.writable = true;
        engineio.UpgradeProbe probe = new engineio.UpgradeProbe(socket, transport, () -> heard.add("cleanup"));
        run(new engineio.DeferredTask(probe), 3);
        // The upgrade finishes on the event loop, so the loop is drained before the checks.
        drainEventLoop();
        assertSame(transport, socket.transport);
        assertEquals(List.of("cleanup", "upgrade " + transport), heard);
        assertNull(probe.transport[0]);
        assertFalse(socket.upgrading);
        List<String> sent = new ArrayList<>();
        transport.sent.forEach(p -> sent.add(p.type));
        assertEquals(List.of("message", "upgrade"), sent.stream().sorted().toList());

        engineio.UpgradeProbe failed = new engineio.UpgradeProbe(socket, new EngineTransport(), () -> heard.add("cleanup"));
        // A probe marked failed, and then one for a closed socket, must both do nothing: heard
        // stays at the two entries above.
        failed.failed[0] = true;
        run(new engineio.DeferredTask(failed), 3);
        socket.readyState = SocketState.CLOSED;
        run(new engineio.DeferredTask(new engineio.UpgradeProbe(socket, new EngineTransport(), () -> heard.add("cleanup"))), 3);
        assertEquals(2, heard.size());
    }

    @Test
    public void transportsDrainAndClose() throws Exception {
        PollingTransport polling = listenTo(new PollingTransport(), "drain");
        // Type 5 runs the wrapped TaskRunner, whose type 4 leaves the polling transport writable
        // and emits drain.
        run(new engineio.DeferredTask(new TaskRunner(polling, 4)), 5);
        assertTrue(polling.writable);
        WebSocketTransport webSocket = listenTo(listenTo(new WebSocketTransport(), "close"), "drain");
        run(new listeners.SocketListener(webSocket), 6);
        assertEquals(engineio.TransportState.CLOSED, webSocket.readyState);
        // Type 8 is expected to finish on the event loop, so its drain is heard and writable is
        // set only after drainEventLoop.
        run(webSocket, 8);
        drainEventLoop();
        assertTrue(webSocket.writable);
        assertEquals(List.of("drain", "close", "drain"), heard);
    }

    @Test
    public void playServicesCallbacks() {
        gmsapi.ApiClient client = new gmsapi.ApiClient();
        gmsinternal.ApiConnection connection = new gmsinternal.ApiConnection(client);
        run(connection, 9);
        assertFalse(connection.suspended);
        run(new gmstasks.ConnectionTask(connection), 10);
        assertEquals("gmsapi.ApiClient disconnecting because it was signed out.", client.disconnectReason);
        run(new gmsinternal.SignInCoordinator(outcome -> heard.add("failed " + outcome.code)), 11);
        assertEquals(List.of("failed 4"), heard);
        assertThrows(NullPointerException.class, new TaskRunner(new gmsinternal.ApiManager(), new gmsinternal.ApiTask())::run);
    }

    @Test
    public void viewsAndMenus() {
        com.google.android.material.textfield.TextInputLayout layout = new com.google.android.material.textfield.TextInputLayout(context);
        // Type 13 is expected to fire the click listener set on layout.c.g.
        layout.c.g.setOnClickListener(v -> heard.add("end icon"));
        run(layout, 13);
        TextView text = new TextView(context);
        text.setText("again");
        text.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { heard.add("text " + s); }
            public void afterTextChanged(android.text.Editable s) {}
        });
        // Type 26 is expected to set the text again, so the watcher hears it unchanged as "text
        // again".
        run(text, 26);
        listwidget.HoverListView list = new listwidget.HoverListView(context);
        list.hoverResolver = () -> {};
        run(list, 27);
        assertNull(list.hoverResolver);
        androidx.appcompat.widget.SearchView.SearchAutoComplete search = new androidx.appcompat.widget.SearchView.SearchAutoComplete(context);
        search.f = true;
        run(search, 28);
        assertFalse(search.f);
        // Type 28 is expected to show the soft keyboard through InputMethodManager and clear
        // search.f.
        assertTrue(shadowOf(context.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        androidx.appcompat.widget.Toolbar toolbar = new androidx.appcompat.widget.Toolbar(context);
        run(toolbar, 99);
        assertTrue(toolbar.overflowShowing);
        assertEquals(List.of("end icon", "text again"), heard);

        // An array so the anonymous callback reads the flag's current value on each prepare.
        boolean[] prepare = {true};
        appbar.ToolbarMenuHost host = new appbar.ToolbarMenuHost(context, new appbar.MenuWindowCallback() {
            public boolean onCreatePanelMenu(int featureId, Menu menu) { menu.add("one"); menu.add("two"); return true; }
            public boolean onPreparePanel(int featureId, View view, Menu menu) { return prepare[0]; }
        });
        // The stale item proves that type 25 rebuilds the menu: after the run only the callback's
        // two items remain.
        host.getMenu().add("old");
        run(host, 25);
        assertEquals(2, host.getMenu().size());
        prepare[0] = false;
        run(host, 25);
        assertEquals(0, host.getMenu().size());
    }

    @Test
    public void executorsAndFutures() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper());
        executor.CancellableTask task = new executor.CancellableTask(() -> heard.add("ran"));
        handler.post(task);
        scheduling.CancelListener cancel = new scheduling.CancelListener(task, handler);
        // Cancelling twice must be harmless; the later check that heard is still empty shows the
        // posted task never ran after idle.
        run(cancel, 14);
        run(cancel, 14);
        shadowOf(Looper.getMainLooper()).idle();

        List<Runnable> posted = new ArrayList<>();
        // Each execute hands a worker runnable to posted instead of a thread, so the test chooses
        // when each one runs.
        executor.SerialExecutor serial = new executor.SerialExecutor(posted::add);
        serial.execute(() -> heard.add("first"));
        serial.execute(() -> { throw new IllegalStateException("bad"); });
        serial.execute(() -> heard.add("third"));
        // While state is RUNNING a posted worker does nothing, so nothing is heard.
        serial.state = executor.WorkerState.RUNNING;
        posted.get(0).run();
        assertEquals(List.of(), heard);
        serial.state = executor.WorkerState.IDLE;
        posted.get(0).run();
        posted.get(1).run();
        assertEquals(List.of("first", "third"), heard);
        // The IllegalStateException is logged under SequentialExecutor and doesn't stop the third
        // task.
        assertEquals("bad", ShadowLog.getLogsForTag("SequentialExecutor").get(0).throwable.getMessage());
        assertEquals(executor.WorkerState.IDLE, serial.state);
        assertEquals(2, serial.runCount);
        serial.execute(() -> { throw new AssertionError("fatal"); });
        // An Error, unlike the exception above, reaches the caller, yet state still returns to
        // IDLE.
        assertThrows(AssertionError.class, posted.get(3)::run);
        assertEquals(executor.WorkerState.IDLE, serial.state);

        futures.DelayedFuture<String> future = new futures.DelayedFuture<>(() -> "late");
        run(future, 16);
        assertTrue(future.isCancelled());
        holders.ReferencePair pair = new holders.ReferencePair("a", "b");
        run(pair, 17);
        assertNull(pair.first);
        assertNull(pair.second);
    }

    @Test
    public void referencesValuesPagesAndRequests() throws Exception {
        com.google.firebase.messaging.u_2 watcher = new com.google.firebase.messaging.u_2();
        references.TrackedReference reference = new references.TrackedReference(new Object(), watcher.d);
        Thread thread = new Thread(new TaskRunner(watcher, 18));
        // Daemon, so a blocked watcher thread can't keep the JVM alive if the test fails before
        // interrupting it.
        thread.setDaemon(true);
        thread.start();
        reference.enqueue();
        // Polls every 10 ms for up to 500 rounds, about five seconds, since the watcher clears the
        // reference on its own thread.
        for (int i = 0; i < 500 && watcher.cleared.isEmpty(); i++) Thread.sleep(10);
        assertEquals(List.of(reference), watcher.cleared);
        // Interrupting is expected to end the watcher's loop, and join checks that the thread
        // stops within five seconds.
        thread.interrupt();
        thread.join(5000);
        assertFalse(thread.isAlive());

        androidx.lifecycle.B_2 live = new androidx.lifecycle.B_2();
        live.f = "posted";
        run(live, 22);
        assertEquals("posted", live.value);
        // After type 22 the posted value is in value, and f holds the same object as B_2.k.
        assertSame(androidx.lifecycle.B_2.k, live.f);

        im.crisp.client.internal.z.f_2 pager = new im.crisp.client.internal.z.f_2();
        pager.setScrollState(2);
        run(pager, 23);
        assertEquals(0, pager.scrollState);
        assertEquals(1, pager.populated);

        com.bumptech.glide.o_2 request = new com.bumptech.glide.o_2(new com.bumptech.glide.o_2.Lifecycle());
        run(request, 24);
        assertTrue(request.c.listeners.contains(request));
    }

    @Test
    public void resetsAutoZoomOnlyWhenIdleAndZoomedIn() {
        AutoZoomController zoom = new AutoZoomController(new AutoZoomController.Options(1000));
        zoom.zoomFuture = new futures.DelayedFuture<>(() -> null);
        zoom.state = 2;
        zoom.setZoom(2.5f, ZoomEvent.SCANNER_AUTO_ZOOM, null);
        // idleTime is 0 right after setZoom, below the 1000 ms resetDelay, so type 19 leaves 2.5.
        run(zoom, 19);
        assertEquals(2.5f, zoom.currentZoom, 0);
        // Idling the main looper for 1000 ms also moves Robolectric's SystemClock, so idleTime now
        // equals resetDelay.
        idleFor(Duration.ofMillis(1000));
        zoom.state = 1;
        // The zoom has been idle long enough, but state 1 is not the zoomed state 2, so there is
        // still no reset.
        run(zoom, 19);
        assertEquals(2.5f, zoom.currentZoom, 0);
        zoom.state = 2;
        run(zoom, 19);
        // Both conditions now hold, so 1000 ms counts as idle enough, not only a span longer than
        // that.
        assertEquals(1.0f, zoom.currentZoom, 0);
        assertEquals(ZoomEvent.SCANNER_AUTO_ZOOM_AUTO_RESET, zoom.lastEvent);
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Time from now until the next task queued on the main looper, here the next poll.
     */
    private static Duration nextDelay() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().minusMillis(android.os.SystemClock.uptimeMillis());
    }

    @Test
    public void pollsPlaybackByState() {
        int[] state = {2};
        boolean[] playing = {true};
        Handler handler = new Handler(Looper.getMainLooper());
        playerui.PlaybackControls controls = new playerui.PlaybackControls(handler, new playback.PlaybackHandle() {
            public int getCurrentIndex() { return 3; }
            public int getPlaybackState() { return state[0]; }
            public boolean isPlaying() { return playing[0]; }
        });
        TaskRunner poll = new TaskRunner(controls, 20);
        // The first poll runs at once; later ones are posted to handler and run only when the
        // looper is idled.
        poll.run();
        assertEquals(3, controls.currentIndex);
        // State 2 while playing polls again after 200 ms, state 3 after 500 ms, state 3 when not
        // playing after 1000 ms, and state 4 posts no further poll.
        assertEquals(200, nextDelay().toMillis());
        state[0] = 3;
        idleFor(Duration.ofMillis(200));
        assertEquals(500, nextDelay().toMillis());
        playing[0] = false;
        idleFor(Duration.ofMillis(500));
        assertEquals(1000, nextDelay().toMillis());
        state[0] = 4;
        idleFor(Duration.ofMillis(1000));
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        controls.player = null;
        poll.run();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void forceReleasesWakeLocks() {
        wakelock.WakeLockHolder plain = new wakelock.WakeLockHolder("plain", false);
        plain.refCount = 1;
        run(plain, 21);
        wakelock.WakeLockHolder counted = new wakelock.WakeLockHolder("counted", true);
        counted.refCount = 3;
        // Both a plain lock and a counted one with refCount 3 must end released, however many
        // acquires remain.
        run(counted, 21);
        assertFalse(plain.isHeld() || counted.isHeld());
        assertEquals("counted ** IS FORCE-RELEASED ON TIMEOUT **", ShadowLog.getLogsForTag("WakeLock").get(1).msg);
    }
}
