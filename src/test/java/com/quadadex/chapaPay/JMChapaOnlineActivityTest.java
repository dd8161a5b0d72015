/*
 * Opens JMChapaOnlineActivity with the package-prefixed checkout extras and captures the
 * WebViewClient it installs, then calls that client's callbacks directly. A receipt visit stores
 * TX_REF and returnUrl in LicenseManager.prefs, sets RESULT_OK with the status and TX_REF, and
 * finishes only after a short delay. Any other page shows the verification layer, and back walks
 * the WebView history before cancelling. A load error appears in a dialog while the page stays as
 * it is.
 */
package com.quadadex.chapaPay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.license.LicenseManager;

import com.quadadex.ChapaStandIn;
import com.telnedex.menge.book.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The checkout screen. Robolectric runs no page, so the test plays the WebView's visits. */
@RunWith(RobolectricTestRunner.class)
public class JMChapaOnlineActivityTest {
    private static final String CHECKOUT = "https://checkout.chapa.co/checkout/payment/abc";
    private JMChapaOnlineActivity activity;
    private WebView web;
    private WebViewClient client;
    private String pkg;

    @Before
    public void open() {
        pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Checkout extras carry the package-name prefix, while "secretKey" and "IsTestMode" are
        // plain keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JMChapaOnlineActivity.class)
                .putExtra(pkg + "RETURN_URL", "").putExtra(pkg + "CHECKOUT_URL", CHECKOUT)
                .putExtra(pkg + "TX_REF", "tx-1").putExtra("secretKey", "CHASECK-live").putExtra("IsTestMode", false);
        activity = Robolectric.buildActivity(JMChapaOnlineActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.checkOutWebView);
        // The client is only present once setup has run, so it is read after the activity is
        // built.
        client = shadowOf(web).getWebViewClient();
    }

    @Test
    public void receiptPageFinishesWithASuccessResult() {
        assertEquals(CHECKOUT, shadowOf(web).getLastLoadedUrl());
        client.doUpdateVisitedHistory(web, "https://checkout.chapa.co/checkout/payment-receipt/REF1", false);
        assertEquals("Payment Finished!", ShadowToast.getTextOfLatestToast());
        assertEquals("tx-1", LicenseManager.prefs.getString("TX_REF", null));
        // returnUrl is stored without the trailing reference segment of the visited receipt URL.
        assertEquals("https://checkout.chapa.co/checkout/payment-receipt", LicenseManager.prefs.getString("returnUrl", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("success", shadowOf(activity).getResultIntent().getStringExtra("status"));
        assertEquals("tx-1", shadowOf(activity).getResultIntent().getStringExtra(pkg + "TX_REF"));
        // The result is set at once, but finishing waits; idling the main looper for 200 ms is
        // enough for it to run.
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherPagesShowTheVerificationLayerAndBackFollowsTheHistory() {
        String method = "https://checkout.chapa.co/checkout/pay/telebirr";
        // Returning true means the activity handles the navigation itself instead of letting the
        // WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, method));
        // Two history entries give the WebView a page to go back to.
        shadowOf(web).pushEntryToHistory(CHECKOUT);
        shadowOf(web).pushEntryToHistory(method);
        client.doUpdateVisitedHistory(web, method, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verificationLayer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webViewLayer).getVisibility());
        // The first back press goes back in the WebView and keeps the screen; once that history is
        // used up, the next press finishes with RESULT_CANCELED.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFailedLoadShowsItsErrorWithoutReloadingThePage() {
        // ERROR_HOST_LOOKUP is code -2, and the dialog formats it as "Error : description(code)".
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://checkout.chapa.co/checkout/pay/telebirr");
        // The last loaded URL is still the checkout page, so the error did not trigger a reload.
        assertEquals(CHECKOUT, shadowOf(web).getLastLoadedUrl());
        assertEquals("Error : net::ERR_NAME_NOT_RESOLVED(-2)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
