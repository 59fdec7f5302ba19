/*
 * setDragState stores a new state and notifies the callback only when it differs, so repeating the
 * current state fires nothing.
 */
package app.swipe;

/**
 * Tracks the drag state of a dragged child view and tells its callback of each change.
 */
public class DragHelper
{
	public final ViewDragCallback callback;
	public int dragState;

	public DragHelper(ViewDragCallback callback)
	{
		this.callback = callback;
	}

	public void setDragState(int state)
	{
		if (dragState != state)
		{
			dragState = state;
			callback.onViewDragStateChanged(state);
		}
	}
}
