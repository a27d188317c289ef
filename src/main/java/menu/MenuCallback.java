package menu;

import android.view.MenuItem;

/** Hears what happens in a menu: an item chosen, and a request to open or close its panel. */
public interface MenuCallback {
    boolean onMenuItemSelected(MenuModel menu, MenuItem item);

    void togglePanel(MenuModel menu);
}
