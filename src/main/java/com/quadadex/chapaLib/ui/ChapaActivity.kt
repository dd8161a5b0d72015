/*
 * Hosts a checkout page in a WebView and reports to the caller when browsing reaches a payment
 * receipt URL. onCreate reads the checkout URL, transaction reference and test flag from intent
 * extras, then installs ChapaBrowser as the WebView client. ChapaBrowser hides the page behind the
 * verification layer during each navigation and shows it again when the page finishes loading. On
 * reaching a receipt URL, it sets paymentFinished and a RESULT_OK result carrying the transaction
 * reference. onBackPressed reads that flag and the last recorded URL to choose between closing the
 * activity and reloading checkout.
 */
package com.quadadex.chapaLib.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.quadadex.chapaLib.MChapa
import com.quadadex.chapaLib.R

internal class ChapaActivity : AppCompatActivity() {
    private lateinit var checkOutWebView: WebView
    private lateinit var checkOutUrl: String
    /**
     * Set by ChapaBrowser on a receipt URL; while true, back press always closes the activity.
     */
    var paymentFinished = false
    /**
     * Chooses the receipt URL ChapaBrowser matches: the test receipt path when true, the live one
     * otherwise.
     */
    var testMode = false
    private lateinit var verificationLayer : LinearLayout
    private lateinit var webViewLayer : LinearLayout
    private lateinit var lottieView : LottieAnimationView
    private var chapaSdk : MChapa? = null
    /**
     * Last URL seen by doUpdateVisitedHistory or shouldOverrideUrlLoading; onBackPressed checks
     * whether checkOutUrl contains it.
     */
    private lateinit var forwardUrl : String


    /**
     * Rather than stepping back through WebView history, this either closes the activity or
     * reloads checkOutUrl behind the verification layer until onPageFinished reveals it.
     */
    override fun onBackPressed() {
        if(!checkOutWebView.canGoBack()|| paymentFinished){
            super.onBackPressed()
            return
        }
        if(checkOutUrl.contains(forwardUrl))
        {
            super.onBackPressed()
        } else{
            webViewLayer.visibility = View.GONE
            verificationLayer.visibility = View.VISIBLE
            checkOutWebView.loadUrl(checkOutUrl)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapa)
        webViewLayer = findViewById(R.id.webViewLayer)
        verificationLayer = findViewById(R.id.verificationLayer)
        checkOutWebView = findViewById(R.id.checkOutWebView)
        lottieView = findViewById(R.id.lottieView)
        checkOutWebView.settings.loadsImagesAutomatically = true
        checkOutWebView.settings.javaScriptEnabled = true
        checkOutWebView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
        checkOutWebView.clearCache(true)
        // Page scripts can reach ChapaWebInterface under the name ChapaAndroid, e.g.
        // ChapaAndroid.cancelClicked().
        checkOutWebView.addJavascriptInterface(ChapaWebInterface(this),"ChapaAndroid")
        try{
                // Most extras are keyed by the app's package name plus a suffix, while the test
                // flag and key use fixed names; any exception here is shown in the hint dialog.
                val returnUrl = intent.getStringExtra(packageName+"RETURN_URL")
                checkOutUrl = intent.getStringExtra(packageName+"CHECKOUT_URL").toString()
                testMode = intent.getBooleanExtra("IsTestMode",false)
                val txRef = intent.getStringExtra(packageName+"TX_REF")
                chapaSdk = MChapa(intent.getStringExtra("secreteKey").toString())
                // The returnUrl passed here is replaced on every history update by the fixed
                // receipt URL, so it does not affect matching.
                checkOutWebView.webViewClient = ChapaBrowser(returnUrl = returnUrl.toString(), txRef =  txRef.toString(),context =  this@ChapaActivity)
                checkOutWebView.loadUrl(checkOutUrl)
        }catch (e : Exception){
            runOnUiThread {
                showhint("Error : ${e.message}")
            }
        }
    }

    fun showhint(str : String)
    {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Hint")
        builder.setMessage(str)
        builder.setPositiveButton("OK") { _, _ -> }
        builder.create().show()
    }

    /**
     * Inner class so it can change the activity's layers, flags, forwardUrl and result.
     */
    inner class ChapaBrowser(
            private var returnUrl: String,
            private val txRef: String,
            private val context: Context
    ):
            WebViewClient() {
        /**
         * Runs on each history update, so the result is set as soon as any visited URL matches the
         * receipt.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            forwardUrl = url.toString()
            returnUrl = if(!testMode)"https://checkout.chapa.co/checkout/payment-receipt" else "https://checkout.chapa.co/checkout/test-payment-receipt"
            if (isReceiptUrl(url!!, returnUrl)) {
               Toast.makeText(context, "Payment Finished!",Toast.LENGTH_LONG).show()
                paymentFinished = true
                webViewLayer.visibility = View.GONE
                verificationLayer.visibility = View.VISIBLE
                val returnIntent = Intent()
                returnIntent.putExtra("status","success")
                // The reference goes back under the same package-prefixed key the caller used to
                // send it.
                returnIntent.putExtra(packageName+"TX_REF",txRef)
                this@ChapaActivity.setResult(RESULT_OK, returnIntent)
            } else {
                webViewLayer.visibility = View.GONE
                verificationLayer.visibility = View.VISIBLE
                paymentFinished = false
                val returnIntent = Intent()
                returnIntent.putExtra("status","failed")
                returnIntent.putExtra(packageName+"TX_REF",txRef)
            }
            if(paymentFinished && verificationLayer.visibility==View.INVISIBLE)
            {
                showhint("Payment Finished!")
            }
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        /**
         * Scheme and host match ignoring case and the path must start with the receipt path; e.g.
         * /checkout/payment-receipt/abc matches the live receipt, while
         * /checkout/test-payment-receipt does not match it. A null path counts as empty.
         */
        private fun isReceiptUrl(url: String, receiptUrl: String): Boolean {
            val visited = Uri.parse(url)
            val receipt = Uri.parse(receiptUrl)
            return visited.scheme.equals(receipt.scheme, ignoreCase = true) &&
                    visited.host.equals(receipt.host, ignoreCase = true) &&
                    (visited.path ?: "").startsWith(receipt.path ?: "")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            view?.loadUrl("javascript:(function cancelClicked(){alert(\"This was cool\")})")
            // Loading is done, so the page replaces the verification layer.
            verificationLayer.visibility = View.INVISIBLE
            webViewLayer.visibility = View.VISIBLE
        }


        /**
         * Every requested URL loads in this same WebView; returning true stops the WebView from
         * handling it again.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            forwardUrl = url.toString()
            webViewLayer.visibility = View.GONE
            verificationLayer.visibility = View.VISIBLE
            checkOutWebView.loadUrl(url.toString());
            return true
        }
    }

    /**
     * Its methods are called from page JavaScript through the ChapaAndroid bridge added in
     * onCreate.
     */
    class ChapaWebInterface(private val context: Context) {
        @JavascriptInterface
        fun cancelClicked() {
            Toast.makeText(context, "Cancel Clicked", Toast.LENGTH_LONG).show()
        }
    }
}
