package app.browser;

import android.webkit.WebView;

import app.login.CustomWebViewClient;

/** A screen area that shows web pages; every link opened in it loads in its own web view. */
public final class WebPanel {
    public final Holder holder;

    public WebPanel(WebView webView) {
        this.holder = new Holder(webView);
        webView.setWebViewClient(new CustomWebViewClient(this));
    }

    /** The panel's views. */
    public static final class Holder {
        public final WebView webView;

        public Holder(WebView webView) {
            this.webView = webView;
        }
    }
}
