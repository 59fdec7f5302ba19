// Stand-in for a list widget with hover: hoverResolver is the pending hover runnable.
package listwidget;

import android.content.Context;
import android.widget.ListView;

public class HoverListView extends ListView {
    public Runnable hoverResolver;

    public HoverListView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
