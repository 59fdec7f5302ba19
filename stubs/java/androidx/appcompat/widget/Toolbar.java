// Stand-in for the app compat library's toolbar: v() shows its overflow menu.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class Toolbar extends FrameLayout {
    public boolean overflowShowing;

    public Toolbar(Context context) {
        super(context);
    }

    public void v() {
        overflowShowing = true;
    }
}
