// Stand-in for AppCompat's MenuItemImpl: a menu item whose action view a toolbar can expand in place of its title.
package androidx.appcompat.view.menu;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class MenuItemImpl {
    public final View actionView;
    private final Toolbar.ExpandedActionViewMenuPresenter presenter;

    public MenuItemImpl(View actionView, Toolbar.ExpandedActionViewMenuPresenter presenter) {
        this.actionView = actionView;
        this.presenter = presenter;
    }

    /** Hides the action view; no item is expanded any more. */
    public void collapseActionView() {
        actionView.setVisibility(View.GONE);
        presenter.mCurrentExpandedItem = null;
    }
}
