/*
 * Checks that app start sets the Chapa configuration key from the my_sec_api_key string resource.
 * It then checks that a payment started through LicenseManager ends with a "Payment Canceled"
 * toast and leaves the user unauthenticated.
 */
package com.quadadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import app.license.LicenseManager;

import com.dalvirio.book.SplashActivity;
import com.telnedex.menge.book.R;
import com.zalsarix.chapainapppurchase.Chapa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The in-app billing path (its library is a stand-in that never takes a payment). */
@RunWith(RobolectricTestRunner.class)
public class BillingStandInPathTest {
    @Test
    public void appStartConfiguresBillingAndAPaymentEndsUnpaid() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.my_sec_api_key), Chapa.getConfiguration().getKey()); // MlApp.initChapa
        LicenseManager.startPayment(context, SplashActivity.class, true);
        // The outcome is read right after the call returns, without idling the looper.
        assertEquals("Payment Canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(LicenseManager.isUserAuthenticated());
    }
}
