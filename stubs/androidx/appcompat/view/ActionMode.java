// Stand-in for AppCompat's ActionMode: a contextual action mode over the platform's; finish() ends it (its close button does this).
package androidx.appcompat.view;

public final class ActionMode {
    public final android.view.ActionMode mode;

    public ActionMode(android.view.ActionMode mode) {
        this.mode = mode;
    }

    public void finish() {
        mode.finish();
    }
}
