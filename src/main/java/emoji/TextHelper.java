package emoji;

import android.widget.TextView;

/** Emoji support of one text view: the view whose text it handles. */
public final class TextHelper {
    public final TextView textView;

    public TextHelper(TextView textView) {
        this.textView = textView;
    }
}
