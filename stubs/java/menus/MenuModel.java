// Stand-in for a menu library's menu: the platform's menu builder, whose change dispatch can be
// paused.
package menus;

import android.content.Context;
import com.android.internal.view.menu.MenuBuilder;

public class MenuModel extends MenuBuilder {
    public MenuModel(Context context) {
        super(context);
    }

    public void stopDispatchingChanges() {
        stopDispatchingItemsChanged();
    }

    public void startDispatchingChanges() {
        startDispatchingItemsChanged();
    }
}
