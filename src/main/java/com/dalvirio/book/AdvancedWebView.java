package com.dalvirio.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that reports page events to a Listener. A WebViewClient set on it still gets every
 * call: this view's own client passes each one on after telling the listener. A load that failed
 * reports its error, not its finish, to the listener.
 */
public class AdvancedWebView extends WebView {

	public interface Listener {
		void onPageStarted(String url, Bitmap favicon);

		void onPageFinished(String url);

		void onPageError(int errorCode, String description, String failingUrl);

		void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

		void onExternalPageRequest(String url);
	}

	private Listener listener;
	private WebViewClient customClient;
	private boolean pageError;

	public AdvancedWebView(Context context) {
		super(context);
		init();
	}

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		super.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageError = false;
				if (listener != null) listener.onPageStarted(url, favicon);
				if (customClient != null) customClient.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (listener != null && !pageError) listener.onPageFinished(url);
				if (customClient != null) customClient.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				pageError = true;
				if (listener != null) listener.onPageError(errorCode, description, failingUrl);
				if (customClient != null) customClient.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (listener != null && isExternal(url)) {
					listener.onExternalPageRequest(url);
					return true;
				}
				return customClient != null && customClient.shouldOverrideUrlLoading(view, url);
			}
		});
		setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
			if (listener != null) {
				listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType, contentLength, contentDisposition, userAgent);
			}
		});
	}

	/** A link to another host than the shown page's is an external page. */
	private boolean isExternal(String url) {
		String host = Uri.parse(url).getHost();
		String current = getUrl() == null ? null : Uri.parse(getUrl()).getHost();
		return host != null && !host.equals(current);
	}

	public void setListener(Activity activity, Listener listener) {
		this.listener = listener;
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		customClient = client;
	}

	public void setGeolocationEnabled(boolean enabled) {
		getSettings().setGeolocationEnabled(enabled);
	}

	public void setMixedContentAllowed(boolean allowed) {
		getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	}

	public void setCookiesEnabled(boolean enabled) {
		CookieManager.getInstance().setAcceptCookie(enabled);
	}

	public void setThirdPartyCookiesEnabled(boolean enabled) {
		CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
	}

	/** This view starts no activity for a result (it opens no file chooser), so no result is its own. */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/** Goes back in the page's history first; true when there is none and the activity may handle back. */
	public boolean onBackPressed() {
		if (canGoBack()) {
			goBack();
			return false;
		}
		return true;
	}

	public void onDestroy() {
		destroy();
	}
}
