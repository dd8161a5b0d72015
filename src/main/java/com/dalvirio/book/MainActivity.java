/*
 * Shows a bundled HTML asset in an AdvancedWebView. onCreate sets MessageManager.appContext and
 * finds the progress bar and web view, then setupWebView registers this activity as listener,
 * enables cookies and mixed content, installs a page client and a title client, and loads the URL.
 * The listener callbacks swap the visibility of the progress bar and the web view and report page
 * events in toasts, and the lifecycle methods forward to the web view.
 */
package com.dalvirio.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.license.MessageManager;

import com.telnedex.menge.book.R;

public class MainActivity extends Activity implements AdvancedWebView.Listener {

	private AdvancedWebView webView;
	private ProgressBar progressBar;

	/**
	 * When called from onCreate, the webView parameter and this.webView are the same object; the
	 * activity parameter is not read.
	 */
	private void setupWebView(Activity activity, AdvancedWebView webView, String url) {
		this.webView.setListener(this, this);
		this.webView.setGeolocationEnabled(false);
		this.webView.setMixedContentAllowed(true);
		this.webView.setCookiesEnabled(true);
		this.webView.setThirdPartyCookiesEnabled(true);
		
		webView.getSettings().setAllowFileAccessFromFileURLs(true);	
		
		webView.setWebViewClient(new WebViewClient() {
		    // Nothing clears this flag once it is set, so after any load error no later page
		    // finish shows the toast.
		    boolean errorOccurred;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setVisibility(View.GONE);
                errorOccurred = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!errorOccurred) {
                	Toast.makeText(MainActivity.this, "Finished loading", Toast.LENGTH_SHORT).show();
                }
            }
        });
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Toast.makeText(MainActivity.this, title, Toast.LENGTH_SHORT).show();
			}
		});

		webView.loadUrl(url);
		// Depends on MessageManager.appContext, which onCreate assigns before calling this method.
		MessageManager.showShortToast("Url :" + url);
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		Toast.makeText(this, "onPageError(errorCode = " + errorCode + ",  description = " + description + ",  failingUrl = " + failingUrl + ")",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {
		// A page start hides the web view behind the progress bar, and onPageFinished reverses it.
		progressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onExternalPageRequest(String url) {
		Toast.makeText(this, "onExternalPageRequest(url = " + url + ")", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPageFinished(String url) {
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
		Toast.makeText(this, "onDownloadRequested(url = " + url + ",  suggestedFilename = " + suggestedFilename + ",  mimeType = " + mimeType
				+ ",  contentLength = " + contentLength + ",  contentDisposition = " + contentDisposition + ",  userAgent = " + userAgent + ")",
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		webView.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// the web view handles back navigation first
		if (!webView.onBackPressed()) {
			// When webView.onBackPressed() returns false the press stops here; only a true result
			// lets the activity's own back handling run.
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		MessageManager.appContext = getApplicationContext();
		progressBar = (ProgressBar) findViewById(R.id.activity_mainProgressBar);
		webView = (AdvancedWebView) findViewById(R.id.web_view);
		setupWebView(this, webView, "file:///android_asset/technic1.html"); 
	}

	@Override
	protected void onDestroy() {
		// The web view is released before the superclass tears down the activity.
		webView.onDestroy();
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		// Pause forwards before super and resume after it, so the web view is paused while the
		// activity is still active and resumed only once the activity is.
		webView.onPause();
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
}
