package appbar;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/** An action bar shown by a toolbar: menu panel events go to the window's callback. */
public class ToolbarBar {
    public final Window.Callback windowCallback;
    public final DecorToolbar decorToolbar;

    public ToolbarBar(Toolbar toolbar, Window.Callback windowCallback) {
        this.windowCallback = windowCallback;
        this.decorToolbar = new DecorToolbar(toolbar);
    }

    /** The bar's view side: the toolbar it decorates. */
    public static final class DecorToolbar {
        public final Toolbar toolbar;

        public DecorToolbar(Toolbar toolbar) {
            this.toolbar = toolbar;
        }
    }
}
