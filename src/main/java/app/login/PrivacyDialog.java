package app.login;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

/** The dialog a clause link opens: the clause's title over its page. */
public final class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context, String title, String url) {
        super(context);
        setTitle(title);
        WebView page = new WebView(context);
        setContentView(page);
        page.loadUrl(url);
    }
}
