/*
 * Web view client with two modes, set by the constructor that ran. Kind 0 keeps a handler and
 * leaves all behaviour to the default client. Kind 1 keeps a web panel and loads every requested
 * URL in that panel's own web view.
 */
package app.login;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser.WebPanel;
import app.web.Handler;

public final class CustomWebViewClient extends WebViewClient {
	public final int kind;
	public final Object owner;

	public CustomWebViewClient(WebDialog dialog, Handler handler) {
		this.kind = 0;
		this.owner = handler;
	}

	public CustomWebViewClient(WebPanel panel) {
		this.kind = 1;
		this.owner = panel;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		switch (this.kind) {
		case 1:
			((WebPanel) owner).holder.webView.loadUrl(request.getUrl().toString());
			// Returning true tells the WebView that this client has handled the load itself.
			return true;
		default:
			return super.shouldOverrideUrlLoading(view, request);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		switch (this.kind) {
		case 0:
			super.onPageFinished(view, url);
			break;
		default:
			super.onPageFinished(view, url);
			break;
		}
	}
}
