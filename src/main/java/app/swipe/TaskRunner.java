/*
 * Runs one of many small deferred actions through a single Runnable: the type field picks which
 * case of run() executes, and target holds the object that case casts and acts on. Instances are
 * built with a target and a type and handed to executors, handlers or event loops, which call
 * run() later. Case 15 drains a serial executor's queue through drainQueue, case 8 wraps this
 * runner for case 7, and case 20 reposts itself on a handler to keep polling playback. Each case
 * requires target's runtime class to match its cast, or run() throws ClassCastException.
 */
package app.swipe;

import engineio.EngineSocket;
import engineio.EngineTransport;
import engineio.SocketState;
import engineio.TransportState;

import gmsinternal.ApiManager;
import gmsinternal.ApiTask;
import gmsinternal.SignInCoordinator;

import executor.SerialExecutor;
import executor.WorkerState;

import app.encoders.AutoZoomController;
import app.encoders.SendTask;
import app.encoders.ZoomEvent;

import playback.PlaybackHandle;

import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.B_2;
import androidx.viewpager.widget.l_2;

import com.bumptech.glide.o_2;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.u_2;

import appbar.MenuWindowCallback;
import appbar.ToolbarMenuHost;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.concurrent.Future;

import listwidget.HoverListView;

public final class TaskRunner implements Runnable
{
	/**
	 * Selects the case in run(); values 0 to 28 have their own cases and any other value falls to
	 * the default, which treats target as a Toolbar.
	 */
	public final int type;
	public final Object target;

	public TaskRunner(ApiManager manager, ApiTask executor)
	{
		super();
		this.type = 12;
		this.target = executor;
	}

	/**
	 * Runs the queued tasks of the SerialExecutor in target one by one until the queue is empty.
	 * Only one thread drains at a time: a caller that finds the state already RUNNING returns at
	 * once and leaves the work to the thread that is draining.
	 */
	public final void drainQueue()
	{
		SerialExecutor serialExecutor = (SerialExecutor) target;
		boolean wasInterrupted = false;
		try
		{
			// Records whether this call has claimed the RUNNING state, so the claim is made only
			// on the first pass of the loop.
			boolean claimed = false;
			while (true)
			{
				Runnable task;
				synchronized (serialExecutor.queue)
				{
					if (!claimed)
					{
						// Change state to RUNNING unless it is already RUNNING.
						if (serialExecutor.state == WorkerState.RUNNING)
						{
							return;
						}
						else
						{
							// Counts each time a thread claims the executor for a drain.
							serialExecutor.runCount += 1;
							serialExecutor.state = WorkerState.RUNNING;
							claimed = true;
						}
					}

					// Get the next task to execute or change state to IDLE.
					task = (Runnable) serialExecutor.queue.poll();
					// An empty queue and the switch to IDLE are decided inside the same lock, so
					// the queue contents and the state never disagree between threads.
					if (task == null)
					{
						serialExecutor.state = WorkerState.IDLE;
						return;
					}
				}

				// Execute the task outside the above lock.
				wasInterrupted |= Thread.interrupted();
				// The interrupt flag is cleared before each task so one task's interrupt does not
				// reach the next; the flags are accumulated and restored in the finally block.
				try
				{
					task.run();
				}
				catch (RuntimeException e)
				{
					// A task that throws a RuntimeException is logged and the loop goes on, so
					// later tasks still run; an Error leaves the loop and reaches case 15.
					executor.LogHelper.error(
						"SequentialExecutor",
						"Exception while executing runnable " + task,
						e
					);
				}
			}
		} finally
		{
			// Restores the interrupt status cleared while draining, so the calling thread still
			// sees it.
			if (wasInterrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public final void run()
	{
		switch (this.type)
		{
			case 0:
				DragHelper dragHelper = (DragHelper) this.target;
				dragHelper.setDragState(0);
				return;

			case 1:
				rpc.PendingResult pendingResult = (rpc.PendingResult) this.target;
				// The warning is logged only if trySetException actually set the outcome, so a
				// result that has already completed is left unchanged and nothing is logged.
				IOException timeout = new IOException("TIMEOUT");
				boolean success = pendingResult.trySetException(timeout);
				if (success)
				{
					Log.w("Rpc", "No response");
				}
				return;

			case 2:
				engineio.PingTimeoutTask pingTask = (engineio.PingTimeoutTask) this.target;
				EngineSocket socket = pingTask.socket;
				// A socket that is already CLOSED is skipped, so the close is not reported twice.
				if (socket.readyState != SocketState.CLOSED)
				{
					socket.onClose("ping timeout", null);
				}
				return;

			case 3:
				engineio.DeferredTask probeTask = (engineio.DeferredTask) this.target;
				engineio.UpgradeProbe probe = (engineio.UpgradeProbe) probeTask.payload;
				// The upgrade completes only if the probe has not failed and the socket is still
				// open; otherwise nothing happens.
				if (!probe.failed[0] && SocketState.CLOSED != probe.socket.readyState)
				{
					EngineSocket.logger.fine("changing transport and sending upgrade packet");

					// run the probe's cleanup
					probe.cleanup[0].run();

					// switch to the new transport
					EngineSocket.setTransport(probe.socket, probe.transport[0]);

					// send an upgrade packet
					packets.EnginePacket[] packet = { new packets.EnginePacket("upgrade", null) };
					EngineTransport transport = probe.transport[0];
					// getClass() throws a NullPointerException here if the transport slot is null,
					// before any send task is created.
					transport.getClass();
					eventloop.EventLoop.execute(new SendTask(transport, packet, 3, false));

					// announce the upgrade
					probe.socket.emit("upgrade", probe.transport[0]);

					// Clears the probe's slot once the transport has been handed to the socket.
					probe.transport[0] = null;

					// upgrade finished
					EngineSocket socket2 = probe.socket;
					// Cleared before flush, so the flush runs with the upgrade marked finished.
					socket2.upgrading = false;

					// flush cached packets
					socket2.flush();
				}
				return;

			case 4:
				transports.PollingTransport polling = (transports.PollingTransport) this.target;
				polling.writable = true;
				polling.emit("drain");
				return;

			case 5:
				// The deferred task's payload is itself a TaskRunner, which is run directly on
				// this thread.
				TaskRunner upgradeTask = (TaskRunner) ((engineio.DeferredTask) target).payload;
				upgradeTask.run();
				return;

			case 6:
				transports.WebSocketTransport webSocket = (transports.WebSocketTransport) ((listeners.SocketListener) this.target).transport;
				webSocket.readyState = TransportState.CLOSED;
				webSocket.emit("close");
				return;

			case 7:
				// Target is the runner built in case 8, whose own target is the WebSocket
				// transport.
				transports.WebSocketTransport webSocket2 = (transports.WebSocketTransport) ((TaskRunner) this.target).target;
				webSocket2.writable = true;
				webSocket2.emit("drain");
				return;

			case 8:
				// Defers case 7 through the event loop's executeLater instead of marking the
				// transport writable right away.
				eventloop.EventLoop.executeLater(new TaskRunner(this, 7));
				return;

			case 9:
				gmsinternal.ApiConnection apiConnection = (gmsinternal.ApiConnection) this.target;
				apiConnection.resume();
				return;

			case 10:
				gmstasks.ConnectionTask connectionTask = (gmstasks.ConnectionTask) this.target;
				gmsinternal.ApiConnection signedOutConnection = (gmsinternal.ApiConnection) connectionTask.connection;
				gmsapi.ApiClient apiClient = signedOutConnection.client;
				String className = apiClient.getClass().getName();
				// The reason names the client's runtime class; for a client of class X it reads "X
				// disconnecting because it was signed out."
				String message = className.concat(" disconnecting because it was signed out.");
				apiClient.disconnect(message);
				return;

			case 11:
				SignInCoordinator client = (SignInCoordinator) this.target;
				client.callback.onSignInFailed(new gmscommon.ConnectionOutcome(4));
				return;

			case 12:
				throw null;

			case 13:
				// Simulates a tap on the end icon view, then snaps its drawables to their current
				// state so no press animation is left running.
				View endIconView = ((TextInputLayout) this.target).c.g;
				endIconView.performClick();
				endIconView.jumpDrawablesToCurrentState();
				return;

			case 14:
				scheduling.CancelListener listener = (scheduling.CancelListener) this.target;
				// getAndSet(null) claims the pending task atomically, so only the first caller
				// removes the handler callbacks; a repeat call sees null and does nothing.
				if (((executor.CancellableTask) listener.task).pending.getAndSet(null) != null)
				{
					((Handler) listener.handler).removeCallbacks((executor.CancellableTask) listener.task);
				}
				return;

			case 15:
				try
				{
					// On an Error the executor is set back to IDLE under the queue lock before
					// rethrowing, so a later drain can claim it again.
					drainQueue();
					return;
				}
				catch (Error error)
				{
					synchronized (((SerialExecutor) target).queue)
					{
						((SerialExecutor) target).state = WorkerState.IDLE;
					}
					throw error;
				}

			case 16:
				((futures.DelayedFuture) this.target).cancel(true);
				return;

			case 17:
				holders.ReferencePair pair = (holders.ReferencePair) this.target;
				// Drops both references so the pair no longer keeps its objects reachable.
				pair.second = null;
				pair.first = null;
				return;

			case 18:
				u_2 watcher = (u_2) this.target;
				watcher.getClass();
				// Loops until the thread is interrupted; it blocks on the reference queue between
				// entries.
				while (true)
				{
					try
					{
						// remove() blocks until a reference is enqueued; each one is passed to the
						// watcher's x method.
						references.TrackedReference reference = (references.TrackedReference) ((ReferenceQueue) watcher.d).remove();
						watcher.x(reference);
					}
					catch (InterruptedException ex) {
						// Sets the interrupt flag again, because catching InterruptedException
						// cleared it, and then ends the loop.
						Thread.currentThread().interrupt();
						return;
					}
				}

			case 19: // Automatically reset the zoom to 1.
				AutoZoomController zoomController = (AutoZoomController) this.target;
				synchronized (zoomController.lock)
				{
					// Acts only while the controller is in state 2, not closed, and has a zoom
					// future that is not cancelled.
					if (
						zoomController.state == 2
							&& !zoomController.closed.get()
							&& zoomController.zoomFuture != null
							&& !zoomController.zoomFuture.isCancelled()
					)
					{
						// Resets only when zoomed past 1.0 and idle for at least resetDelay; for
						// example, zoom 2.0 with an idle time below resetDelay is left alone until
						// a later run.
						if (
							zoomController.currentZoom > 1.0f
								&& zoomController.idleTime() >= zoomController.options.resetDelay
						)
						{
							AutoZoomController.logger.debug("Reset zoom = 1");
							zoomController.setZoom(1.0f, ZoomEvent.SCANNER_AUTO_ZOOM_AUTO_RESET, null);
						}
						return;
					}
					return;
				}

			case 20:
				playerui.PlaybackControls controls = (playerui.PlaybackControls) this.target;
				PlaybackHandle player = controls.player;
				// With no player this runner is not reposted, so the polling stops.
				if (player == null)
				{
					return;
				}

				// Refresh everything when the player's current item changed.
				if (
					player.getCurrentIndex() != controls.currentIndex
				)
				{
					controls.refreshAll();
				}
				Handler uiHandler = controls.handler;
				// Reposts itself at a rate set by the playback state: state 2 every 200 ms, state
				// 3 every 500 ms while playing or 1000 ms otherwise; states 1, 4 and any other
				// value end the polling.
				switch (controls.player.getPlaybackState())
				{
					case 2:
						uiHandler.postDelayed(this, 200);
						return;
					case 3:
						if (controls.player.isPlaying()) {
							uiHandler.postDelayed(this, 500);
							return;
						}
						uiHandler.postDelayed(this, 1000);
						return;
					case 4:
					case 1:
					default:
						return;
				}

			case 21: // force-release a wake lock that timed out
				wakelock.WakeLockHolder wakeLock = (wakelock.WakeLockHolder) this.target;
				synchronized (wakeLock.lock)
				{
					if (wakeLock.isHeld())
					{
						Log.e("WakeLock", wakeLock.tag + " ** IS FORCE-RELEASED ON TIMEOUT **");
						wakeLock.release();
						// If one release still leaves the lock held, the count is forced to 1 and
						// releaseAll is called as a second attempt.
						if (wakeLock.isHeld()) {
							wakeLock.refCount = 1;
							wakeLock.releaseAll();
						}
					}
				}
				return;

			case 22:
				// take the pending value under the lock
				Object obj;
				B_2 liveValue = (B_2) this.target;
				synchronized (liveValue.a) {
					// f is read and reset to B_2.k together under the lock, so no write can slip
					// in between; k is then called with the value outside the lock.
					obj = liveValue.f;
					liveValue.f = B_2.k;
				}
				liveValue.k(obj);
				return;

			case 23:
				l_2 pager = (im.crisp.client.internal.z.f_2) this.target;
				// Resets the scroll state to 0 before populate() lays out the pages again.
				pager.setScrollState(0);
				pager.populate();
				return;

			case 24:
				o_2 request = (o_2) this.target;
				request.c.f(request);
				return;

			case 25: // rebuild the options menu
				ToolbarMenuHost toolbarHost = (ToolbarMenuHost) this.target;
				MenuWindowCallback windowCallback = toolbarHost.windowCallback;
				Menu menu = toolbarHost.getMenu();

				menus.MenuModel menuBuilder = null;
				if (menu instanceof menus.MenuModel) {
					menuBuilder = (menus.MenuModel)menu;
				}

				if (menuBuilder != null) {
					// Change dispatch is paused during the clear and rebuild, and the finally
					// block resumes it even if a callback throws.
					menuBuilder.stopDispatchingChanges();
				}
				try {
					menu.clear();
					// If either creating or preparing the panel menu returns false, the menu is
					// cleared again so no partly built menu is shown.
					if (!windowCallback.onCreatePanelMenu(0, menu)
							|| !windowCallback.onPreparePanel(0, null, menu)) {
						menu.clear();
					}
				} finally {
					if (menuBuilder != null) {
						menuBuilder.startDispatchingChanges();
					}
				}
				return;

			case 26: // Re-apply the current text.
				TextView textView = (TextView) this.target;
				textView.setText(textView.getText());
				return;

			case 27: // Clear the pending hover runnable and refresh the drawable state.
				HoverListView listView = (HoverListView) this.target;
				listView.hoverResolver = null;
				listView.drawableStateChanged();
				return;

			case 28: // Show the soft keyboard if a request is pending.
				SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) this.target;
				if (searchAutoComplete.f) {
					((InputMethodManager) searchAutoComplete.getContext().getSystemService("input_method"))
							.showSoftInput(searchAutoComplete, 0);
					// The flag is cleared after showing the keyboard, so each request shows it at
					// most once.
					searchAutoComplete.f = false;
				}
				return;

			// Every type value without its own case casts target to Toolbar and calls v().
			default:
				((Toolbar) this.target).v();
		}
	}

	public TaskRunner(Object target, int type)
	{
		this.type = type;
		this.target = target;
	}
}
