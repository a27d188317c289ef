package app.login;

import android.graphics.Rect;
import android.text.TextPaint;

/** Text measuring that needs API 29. */
public final class TextMeasure {
    private TextMeasure() {}

    /** Puts into bounds the box that the first end characters of text take when drawn with paint. */
    public static void measure(TextPaint paint, CharSequence text, int end, Rect bounds) {
        paint.getTextBounds(text, 0, end, bounds);
    }
}
