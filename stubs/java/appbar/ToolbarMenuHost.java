// Stand-in for an app bar library's toolbar menu host: its menu and the window callback that
// fills it.
package appbar;

import android.content.Context;
import android.view.Menu;
import menus.MenuModel;

public final class ToolbarMenuHost {
    public final MenuWindowCallback windowCallback;
    private final MenuModel menu;

    public ToolbarMenuHost(Context context, MenuWindowCallback windowCallback) {
        this.windowCallback = windowCallback;
        this.menu = new MenuModel(context);
    }

    public Menu getMenu() {
        return menu;
    }
}
