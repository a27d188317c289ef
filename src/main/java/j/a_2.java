package j;

import android.view.ActionMode;

/** A contextual action mode; a() finishes it (its close button does this). */
public final class a_2 {
    public final ActionMode mode;

    public a_2(ActionMode mode) {
        this.mode = mode;
    }

    public void a() {
        mode.finish();
    }
}
