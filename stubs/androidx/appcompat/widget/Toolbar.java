// Stand-in for AppCompat's Toolbar: a platform toolbar that also knows which menu item is expanded (M).
package androidx.appcompat.widget;

import android.content.Context;

import l.n1_2;

public class Toolbar extends android.widget.Toolbar {
    public n1_2 M;

    public Toolbar(Context context) {
        super(context);
    }
}
