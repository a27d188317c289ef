package menu;

import android.content.Context;

import com.android.internal.view.menu.MenuBuilder;

/** The items of an options or action bar menu (the platform's menu builder). */
public class MenuModel extends MenuBuilder {
    public MenuModel(Context context) {
        super(context);
    }
}
