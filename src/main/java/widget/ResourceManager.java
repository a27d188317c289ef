package widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/** Loads the drawables that tinted widgets are built from, and keeps the colour filters that tint them. */
public final class ResourceManager {
    /** The last few filters made, by colour and mode. */
    private static final LruCache<Long, PorterDuffColorFilter> FILTERS = new LruCache<>(6);

    /** The drawable resource, in context's theme. */
    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    /** A filter that tints with color in mode; equal requests share one filter. */
    public static PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        final long key = (long) mode.ordinal() << 32 | (color & 0xFFFFFFFFL);
        PorterDuffColorFilter filter = FILTERS.get(key);
        if (filter == null) {
            filter = new PorterDuffColorFilter(color, mode);
            FILTERS.put(key, filter);
        }
        return filter;
    }
}
