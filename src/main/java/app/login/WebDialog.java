/*
 * Builds its view tree in code: a vertical layout holding the close button above a WebView. The
 * page is loaded as the dialog is constructed.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.webkit.WebView;

import app.web.Handler;

/** A dialog that shows a web page (an agreement) under a close button. */
public final class WebDialog extends Dialog {
    public final WebView webView;

    public WebDialog(Context context, String url, Handler handler) {
        super(context);
        webView = new WebView(context);
        // The client gets both the dialog and the handler, so page events can reach the handler
        // and close the dialog.
        webView.setWebViewClient(new CustomWebViewClient(this, handler));
        Button closeButton = new Button(context);
        closeButton.setText("×");
        closeButton.setOnClickListener(new ClickHandler(this, 0));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(closeButton);
        // MATCH_PARENT lets the page take all the space below the button.
        content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(content);
        webView.loadUrl(url);
    }

    /** Closes the dialog if it is showing. */
    public void close() {
        // The isShowing check makes close a no-op on a dialog that is already closed.
        if (isShowing()) {
            dismiss();
        }
    }
}
