// Stand-in for an app bar library's window callback, which the activity hands in.
package appbar;

import android.view.Menu;
import android.view.View;

public interface MenuWindowCallback {
    boolean onCreatePanelMenu(int featureId, Menu menu);

    boolean onPreparePanel(int featureId, View view, Menu menu);
}
