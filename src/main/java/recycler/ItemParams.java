package recycler;

import android.graphics.Rect;
import android.view.ViewGroup;

/** A list child's layout params: its margins plus the insets its item decorations add around it. */
public class ItemParams extends ViewGroup.MarginLayoutParams {
    public final Rect decorInsets = new Rect();

    public ItemParams(int width, int height) {
        super(width, height);
    }
}
