package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/** Colours read from the context's theme attributes, and the state sets that tint lists use. */
public final class ColorResources {
    private ColorResources() {}

    public static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    public static final int[] EMPTY_STATE_SET = {};

    /** The theme attribute as a colour state list (a plain colour gives a one-colour list); null when the theme does not set it. */
    public static ColorStateList getThemeAttrColorStateList(Context context, int attr) {
        final TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColorStateList(0);
        } finally {
            values.recycle();
        }
    }

    /** The theme attribute's colour (a list's default colour); 0 when the theme does not set it. */
    public static int getThemeAttrColor(Context context, int attr) {
        final ColorStateList list = getThemeAttrColorStateList(context, attr);
        return list == null ? 0 : list.getDefaultColor();
    }

    /**
     * The attribute's disabled colour: a stateful list's own colour for the disabled state, else its
     * colour with the alpha scaled by the theme's android:disabledAlpha.
     */
    public static int getDisabledThemeAttrColor(Context context, int attr) {
        final ColorStateList list = getThemeAttrColorStateList(context, attr);
        if (list != null && list.isStateful()) {
            return list.getColorForState(DISABLED_STATE_SET, list.getDefaultColor());
        }
        final TypedValue disabledAlpha = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, disabledAlpha, true);
        final int color = getThemeAttrColor(context, attr);
        return (color & 0xFFFFFF) | Math.round(Color.alpha(color) * disabledAlpha.getFloat()) << 24;
    }
}
