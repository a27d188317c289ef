/*
 * Makes each line's font metrics follow the measured ink bounds of the whole text, not just start
 * to end, padded out to at least the text size. Measurement goes through TextMeasure on Android Q
 * and later and through Paint.getTextBounds before that.
 */
package app.login;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.style.LineHeightSpan;
import android.widget.TextView;

/**
 * 按文本实际绘制边界设置行高；边界高度小于字号时，上下各补齐一半差值。
 * 使用说明:
 * SpannableString spannableString = new SpannableString(action);
 * spannableString.setSpan(new TextLineHeightSpan(textView), 0, action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 * textView.setText(spannableString);
 */
public final class TextLineHeightSpan implements LineHeightSpan {
    public final TextView textView;

    public TextLineHeightSpan(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void chooseHeight(CharSequence text,
                             int start,
                             int end,
                             int spanstartv,
                             int lineHeight,
                             Paint.FontMetricsInt fm
    ) {
        Rect boundsRect = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TextMeasure.measure(textView.getPaint(), text, text.length(), boundsRect);
        } else {
            textView.getPaint().getTextBounds(text.toString(), 0, text.length(), boundsRect);
        }

        if (boundsRect.bottom - boundsRect.top < textView.getTextSize()) {
            // Example: text size 40 and bounds top -30, bottom -2 give height 28 and offset 6, so
            // top becomes -36 and bottom 4, a 40-pixel line.
            float topOffset = (textView.getTextSize() - (boundsRect.bottom - boundsRect.top)) / 2.0F;
            fm.top = (int) (boundsRect.top - topOffset);
            fm.bottom = (int) (boundsRect.bottom + topOffset);
        } else {
            fm.top = boundsRect.top;
            fm.bottom = boundsRect.bottom;
        }
        // With ascent and descent equal to top and bottom, the line height is exactly the chosen
        // bounds.
        fm.ascent = fm.top;
        fm.descent = fm.bottom;
    }
}
