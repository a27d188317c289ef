/*
 * Makes a stretch of text act as a link that shows a privacy dialog when tapped and draws itself
 * without underline in the theme's clause color.
 */
package app.login;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.auth.ClauseHandler;
import app.dispatch.ThemeRegistry;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;

public final class PrivacyClickableSpan extends ClickableSpan {
    public final GenLoginAuthActivity activity;
    public final ClauseHandler clickHandler;
    public final PrivacyDialog dialog;
    public PrivacyClickableSpan(
            GenLoginAuthActivity context,
            ClauseHandler handler,
            String linkText,
            String url,
            PrivacyDialog popupDialog) {
        activity = context;
        clickHandler = handler;
        dialog = popupDialog;
    }

    @Override
    public final void onClick(View widget) {
        // Throws NullPointerException if no handler was given, before the dialog is touched.
        clickHandler.getClass();
        PrivacyDialog dialogPopup = dialog;
        if (dialogPopup != null) {
            // The dialog is shown only when it is not already visible, so repeated taps do not
            // show it again; a null dialog makes the tap do nothing.
            if (!dialogPopup.isShowing()) {
                dialogPopup.show();
            }
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // If reading the theme or its clause color throws, the link falls back to a fixed color.
        try {
            ThemeRegistry config = ThemeRegistry.getInstance(activity);
            int linkColor = config.getTheme().clauseColor;
            ds.setColor(linkColor);
        }
        catch (Exception e) {
            ds.setColor(-16007674);
        }

    }
}
