package recycler;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out a list in a parent view group: it reads the parent's children and padding, and keeps
 * the size the parent had when the layout was taken (width and height).
 */
public class ListLayout {
    public final ViewGroup parent;
    public int width;
    public int height;

    public ListLayout(ViewGroup parent) {
        this.parent = parent;
        this.width = parent.getWidth();
        this.height = parent.getHeight();
    }

    public View getChildAt(int index) {
        return parent.getChildAt(index);
    }

    public int getPaddingTop() {
        return parent.getPaddingTop();
    }

    public int getPaddingBottom() {
        return parent.getPaddingBottom();
    }

    public int getStartPadding() {
        return parent.getPaddingLeft();
    }

    public int getEndPadding() {
        return parent.getPaddingRight();
    }
}
