package emoji;

import android.widget.TextView;

/** Emoji support of one text view; nothing asks it for anything, so it keeps nothing. */
public final class TextHelper {
    public TextHelper(TextView textView) {
    }
}
