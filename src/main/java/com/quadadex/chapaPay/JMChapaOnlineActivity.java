/*
 * Hosts a checkout page in a WebView and turns arrival at a receipt URL into an activity result
 * plus stored license flags. onCreate reads the checkout URL, transaction reference and test flag
 * from intent extras, wires CheckoutWebViewClient and a progress-reporting WebChromeClient, then
 * loads the page. CheckoutWebViewClient swaps between the web layer and the verification layer as
 * pages start and finish, and on every history update compares the URL with the receipt address
 * for the current mode. currentUrl and paymentFinished are written by that client and read by
 * onBackPressed, so back navigation depends on the last visited page. Setup and load errors reach
 * the user as a dialog through showhint.
 */
package com.quadadex.chapaPay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.license.LicenseManager;

import com.airbnb.lottie.LottieAnimationView;
import com.quadadex.chapaLib.MChapa;
import com.telnedex.menge.book.R;

public class JMChapaOnlineActivity extends AppCompatActivity {

    private String checkoutUrl;
    /**
     * Last URL seen by the web client, set both when a link is intercepted and when history
     * updates; null until the first of those.
     */
    private String currentUrl;
    ProgressBar progressBar;
    private LinearLayout webViewLayer;
    private LinearLayout verificationLayer;
    private LottieAnimationView lottieView;
    private WebView checkOutWebView;
    private TextView loadingStatus;
    /**
     * True only right after the receipt URL is reached, and reset to false by any other history
     * update; while true, back leaves the activity instead of navigating the page.
     */
    private boolean paymentFinished = false;
    private boolean testMode = false;
    private MChapa chapa;

    private void showError(Exception err) {
        showhint("Error : " + err.getMessage());
    }

    /**
     * Empty handler with the DialogInterface.OnClickListener shape, used as the OK button's
     * listener in showhint.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {

    }


    /**
     * Steps back inside the page history unless payment finished or currentUrl is a substring of
     * checkoutUrl; for example, while still on the checkout URL itself, contains is true and back
     * closes the activity rather than returning to an earlier page.
     */
    @Override
    public void onBackPressed() {
        if (checkOutWebView.canGoBack() && !paymentFinished) {
            if (!checkoutUrl.contains(currentUrl)){
                checkOutWebView.goBack();
            }else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapa_online);
        progressBar = findViewById(R.id.jmchapa_progressBar);
        webViewLayer = findViewById(R.id.webViewLayer);
        verificationLayer = findViewById(R.id.verificationLayer);
        checkOutWebView = findViewById(R.id.checkOutWebView);
        loadingStatus = findViewById(R.id.loadingStatus);
        lottieView = findViewById(R.id.lottieView);

        checkOutWebView.getSettings().setLoadsImagesAutomatically(true);
        checkOutWebView.getSettings().setJavaScriptEnabled(true);
        checkOutWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Passing true clears disk as well as memory cache, so the checkout page is fetched fresh.
        checkOutWebView.clearCache(true);
        // Page scripts see JsBridge as the global object ChapaAndroid; only methods annotated with
        // @JavascriptInterface are callable from them.
        checkOutWebView.addJavascriptInterface(new JsBridge(this),"ChapaAndroid");
        try {

            // Three extras use keys prefixed by the package name, while IsTestMode and secretKey
            // are unprefixed, so callers must build the same keys. A missing CHECKOUT_URL or
            // TX_REF makes toString() throw before loadUrl, and the catch shows an error dialog
            // with no page loaded.
            String returnURL = getIntent().getStringExtra(getPackageName() + "RETURN_URL");
            checkoutUrl = getIntent().getStringExtra(getPackageName() + "CHECKOUT_URL").toString();
            testMode = getIntent().getBooleanExtra("IsTestMode",false);
            String txRef = getIntent().getStringExtra(getPackageName() + "TX_REF").toString();
            String secretKey = getIntent().getStringExtra("secretKey");

            chapa = new MChapa(secretKey);


            CheckoutWebViewClient webViewClient = new CheckoutWebViewClient(returnURL, txRef, this);
            checkOutWebView.setWebViewClient(webViewClient);
            checkOutWebView.loadUrl(checkoutUrl);

            // Progress starts at 1 of 100 so the bar shows movement before the first callback;
            // onProgressChanged then passes the 0 to 100 value straight through.
            progressBar.setMax(100);
            progressBar.setProgress(1);
            checkOutWebView.setWebChromeClient(new WebChromeClient() {


                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    progressBar.setProgress(newProgress);
                     }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    loadingStatus.setText("Please wait Loading .. \ud83d\udc49 " + title);
                }
            });
        }  catch (Exception e) {
            runOnUiThread(() -> showError(e));
        }
    }

    /**
     * Object reachable from page JavaScript; cancelClicked shows a long toast using the activity
     * context passed in.
     */
    private class JsBridge{
        private Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void cancelClicked() {
            Toast.makeText(context, "Cancel Clicked", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drives the two layers from navigation events and detects the receipt page; the returnUrl
     * passed to the constructor is replaced on every history update by the address for the current
     * mode.
     */
    private class CheckoutWebViewClient extends WebViewClient {

        private String returnUrl;
        private String txRef;
        private Context context;

        CheckoutWebViewClient(String returnUrl, String txRef, Context context) {
            this.returnUrl = returnUrl;
            this.txRef = txRef;
            this.context = context;
        }

        private void closeActivity() {
            // the result must be set before finish() is called
            JMChapaOnlineActivity.this.finish();
        }

        private void showReceivedError(String description, int errorCode) {

            showhint("Error : " + description + "(" + errorCode + ")");
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            currentUrl = url;
            // A URL matches when it contains the chosen receipt address as a substring, so query
            // strings or further path segments after it still count as finished.
            if (!testMode){
                returnUrl = "https://checkout.chapa.co/checkout/payment-receipt";
            }else {
                returnUrl = "https://checkout.chapa.co/checkout/test-payment-receipt";
            }
            if (url.contains(returnUrl)) {
                Toast.makeText(context, "Payment Finished!", Toast.LENGTH_LONG).show();
                paymentFinished = true;
                webViewLayer.setVisibility(View.GONE);
                verificationLayer.setVisibility(View.VISIBLE);
                Intent intent = new Intent();
                intent.putExtra("status", "success");
                intent.putExtra(getPackageName() + "TX_REF", txRef);
                intent.putExtra("returnUrl", returnUrl);
                // commit() writes synchronously, so the reference and receipt URL are stored
                // before the activity finishes; the flag writes below use apply(), which persists
                // in the background.
                LicenseManager.prefs.edit().putString("TX_REF",txRef).commit();
                LicenseManager.prefs.edit().putString("returnUrl",returnUrl).commit();

                // Test payments set IsTrial and live payments set isUserAuthenticated; both set
                // enable_ad_mob to false.
                if (testMode) {
                    LicenseManager.prefs.edit().putBoolean("IsTrial",true).apply();
                    LicenseManager.prefs.edit().putBoolean("enable_ad_mob",false).apply();
                }else {
                    LicenseManager.prefs.edit().putBoolean("isUserAuthenticated",true).apply();
                    LicenseManager.prefs.edit().putBoolean("enable_ad_mob",false).apply();
                }

                setResult(RESULT_OK,intent);

                // The no-argument Handler binds to the calling thread's looper, here the main
                // thread, so finish runs there about 200 ms after the result is set.
                new Handler().postDelayed(this::closeActivity,200);
            } else {
                // Any non-receipt history update covers the page with the verification layer and
                // clears paymentFinished; onPageFinished swaps the web layer back.
                webViewLayer.setVisibility(View.GONE);
                verificationLayer.setVisibility(View.VISIBLE);
                paymentFinished = false;
                Intent intent = new Intent();
                intent.putExtra("status", "failed");
                intent.putExtra(getPackageName() + "TX_REF", txRef);
            }
            if (paymentFinished && verificationLayer.getVisibility() != View.INVISIBLE) {
                if (verificationLayer.getVisibility() == View.VISIBLE) {
                    //ToDo Payment Finished
                }
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }


        //Event on every page finish loading
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl("javascript:(function cancelClicked(){alert(\"This was cool\")})");
            // INVISIBLE rather than GONE keeps the verification layer's layout space while the web
            // layer is shown.
            progressBar.setVisibility(View.GONE);
            verificationLayer.setVisibility(View.INVISIBLE);
            webViewLayer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Progress bar reappears at each page start and is hidden again in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Formats code and description into the dialog text; for example description "timeout"
            // with code -8 shows "Error : timeout(-8)".
            runOnUiThread(() -> showReceivedError(description, errorCode));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            currentUrl = url;
            webViewLayer.setVisibility(View.GONE);
            verificationLayer.setVisibility(View.VISIBLE);
            checkOutWebView.loadUrl(url);
            return true;
        }
    }




    /**
     * Shows the text in an AlertDialog titled Hint; the dialog closes on OK as AlertDialog buttons
     * do by default. It needs the UI thread, so the web-client error path reaches it through
     * runOnUiThread.
     */
    public void showhint(String hint) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Hint");
        builder.setMessage(hint);
        builder.setPositiveButton("OK", JMChapaOnlineActivity::ignoreDialogClick);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
