/*
 * Blends two ARGB colours by source-over compositing: compositeColors works out the combined
 * alpha, then composite weights each channel by the two alphas.
 */
package colors;

import android.graphics.Color;

/** Colour arithmetic on ARGB ints. */
public final class ColorUtils {
    private ColorUtils() {}

    /** foreground drawn over background with source-over alpha compositing. */
    public static int compositeColors(int foreground, int background) {
        final int fgAlpha = Color.alpha(foreground);
        final int bgAlpha = Color.alpha(background);
        // Result alpha is one minus the product of both transparencies; half over half (128, 128)
        // gives 255 - 127*127/255 = 255 - 63 = 192.
        final int alpha = 0xFF - (0xFF - bgAlpha) * (0xFF - fgAlpha) / 0xFF;
        return Color.argb(alpha,
                composite(Color.red(foreground), fgAlpha, Color.red(background), bgAlpha, alpha),
                composite(Color.green(foreground), fgAlpha, Color.green(background), bgAlpha, alpha),
                composite(Color.blue(foreground), fgAlpha, Color.blue(background), bgAlpha, alpha));
    }

    private static int composite(int fg, int fgAlpha, int bg, int bgAlpha, int alpha) {
        // Zero combined alpha returns 0, avoiding division by zero.
        return alpha == 0 ? 0 : (0xFF * fg * fgAlpha + bg * bgAlpha * (0xFF - fgAlpha)) / (alpha * 0xFF);
    }
}
