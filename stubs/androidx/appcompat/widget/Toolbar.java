// Stand-in for AppCompat's Toolbar: a platform toolbar that also knows which menu item is expanded (mExpandedMenuPresenter).
package androidx.appcompat.widget;

import android.content.Context;

import androidx.appcompat.view.menu.MenuItemImpl;

public class Toolbar extends android.widget.Toolbar {
    public ExpandedActionViewMenuPresenter mExpandedMenuPresenter;

    public Toolbar(Context context) {
        super(context);
    }

    /** Tracks which menu item has its action view expanded (mCurrentExpandedItem, or null for none). */
    public static final class ExpandedActionViewMenuPresenter {
        public MenuItemImpl mCurrentExpandedItem;
    }
}
