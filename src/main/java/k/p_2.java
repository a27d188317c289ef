package k;

import android.view.View;

import l.n1_2;

/** A menu item whose action view a toolbar can expand in place of its title. */
public final class p_2 {
    public final View actionView;
    private final n1_2 presenter;

    public p_2(View actionView, n1_2 presenter) {
        this.actionView = actionView;
        this.presenter = presenter;
    }

    /** Hides the action view; no item is expanded any more. */
    public void collapseActionView() {
        actionView.setVisibility(View.GONE);
        presenter.b = null;
    }
}
