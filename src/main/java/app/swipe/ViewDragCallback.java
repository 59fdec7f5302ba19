/*
 * Lists the callbacks a drag helper calls while a child view is captured, moved and released.
 * Subclasses implement the abstract methods. The drag ranges default to 0, and edge touches are
 * ignored unless a subclass overrides them.
 */
package app.swipe;

import android.view.View;

public abstract class ViewDragCallback
{
	public abstract int clampViewPositionHorizontal(int left, View child);

	public abstract int clampViewPositionVertical(int top, View child);

	public abstract void onViewDragStateChanged(int state);

	public void onEdgeTouched(int edgeFlags, View child) {}

	public abstract boolean tryCaptureView(int pointerId, View child);

	public int getViewHorizontalDragRange(View child) {
		return 0;
	}

	public int getViewVerticalDragRange() {
		return 0;
	}

	public abstract void onViewPositionChanged(View changedView, int left, int top);

	public abstract void onViewReleased(View releasedChild, float xvel, float yvel);
}
