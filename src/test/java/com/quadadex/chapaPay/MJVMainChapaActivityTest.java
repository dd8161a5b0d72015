/*
 * Tests MJVMainChapaActivity, which fetches its payment config from a server on start and pays
 * through the Chapa client. Pay validates the fields, calls initialize, opens
 * JMChapaOnlineActivity for a result and verifies the transaction once that screen returns. Each
 * test queues ChapaStandIn replies for the config, initialize and verify paths before triggering
 * the step that needs them. Outcomes are read from the paymentStatus text, toasts, dialogs,
 * started activities and LicenseManager.prefs. Helpers run in a fixed order: open queues the
 * config, connectAndPay waits for the connection and the delayed pay listener, and payToCheckout
 * takes the started checkout intent that returnFromCheckout answers.
 */
package com.quadadex.chapaPay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.license.LicenseManager;

import com.dalvirio.book.CongraActivity;
import com.quadadex.ChapaStandIn;
import com.telnedex.menge.book.R;

import java.io.IOException;
import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The payment screen against the config server and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MJVMainChapaActivityTest {
    /**
     * "secrateKey" is the config's key name as written; its value becomes the Bearer header of
     * later gateway calls.
     */
    static final String LIVE = "{\"mode\":\"live\",\"secrateKey\":\"CHASECK-live\",\"amount\":299.0,\"currency\":\"ETB\","
            + "\"customization\":{\"title\":\"Book\",\"description\":\"Driving book\",\"logo\":\"logo-url\"}}";
    private static final String INIT = "api.chapa.co/v1/transaction/initialize";
    private static final String VERIFY = "api.chapa.co/v1/transaction/verify/";

    private ChapaStandIn chapa;
    private MJVMainChapaActivity activity;

    @Before
    public void startStandIn() throws Exception {
        chapa = ChapaStandIn.start();
    }

    @After
    public void stopStandIn() throws IOException {
        chapa.stop();
        new java.io.File("/sdcard/Download/.newbook/.am_book_error.txt").delete(); // the error log the field-error path writes
    }

    /**
     * The config reply is queued before the activity is built, because the config request is made
     * while the activity starts.
     */
    private void open(int code, String config) {
        chapa.reply("www.bookseller.example/chapa.php", code, config);
        activity = Robolectric.buildActivity(MJVMainChapaActivity.class).setup().get();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.paymentStatus)).getText().toString();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void connectAndPay(String email, String first, String last) {
        open(200, LIVE);
        ChapaStandIn.await(() -> status().startsWith("Successfully Connected"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6)); // the pay listener comes after 6 s
        field(R.id.emailTextField).setText(email);
        field(R.id.nameTextField).setText(first);
        field(R.id.sirnameTextField).setText(last);
        activity.findViewById(R.id.payBtn).performClick();
    }

    private Intent payToCheckout() {
        // The initialize reply is queued before paying, so pay receives a checkout URL.
        chapa.reply(INIT, 200, ChapaStandIn.HOSTED);
        connectAndPay("abebe@example.com", "Abebe", "Bikila");
        // Initialize answers asynchronously, so the test polls with peek, which leaves the
        // recorded start in place.
        ChapaStandIn.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Draining the plain list as well lets the paid test's later getNextStartedActivity return
        // the CongraActivity start rather than the checkout.
        shadowOf(activity).getNextStartedActivity(); // the same start, as the plain list records it
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void returnFromCheckout(Intent checkout, int resultCode) {
        // The data matches what JMChapaOnlineActivity sets on success: status plus the
        // package-prefixed TX_REF taken from the checkout intent.
        Intent data = new Intent().putExtra("status", "success").putExtra(activity.getPackageName() + "TX_REF",
                checkout.getStringExtra(activity.getPackageName() + "TX_REF"));
        shadowOf(activity).receiveResult(checkout, resultCode, data);
    }

    private String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void testModeConfigConnectsAndCreatesTheClient() throws Exception {
        // The replace also turns the key value into "CHASECK-test", since it contains "live" too.
        open(200, LIVE.replace("live", "test"));
        ChapaStandIn.await(() -> status().equals("Test Mode Successfully Connected! You Can Continue!"));
        // The config request is sent before any reply is known, so its query reads mode=live even
        // for a test-mode config.
        assertEquals("/chapa.php?mode=live", chapa.take().getPath());
        // The private chapa client is read by reflection; it is set only after a config has been
        // parsed.
        assertNotNull(ReflectionHelpers.getField(activity, "chapa"));
    }

    @Test
    public void withoutTheServerTheCodeShowsItsErrorStatusAndDialog() throws Exception {
        // With the server stopped before the activity is built, the config request is refused.
        chapa.stop();
        activity = Robolectric.buildActivity(MJVMainChapaActivity.class).setup().get();
        ChapaStandIn.await(() -> status().startsWith("Error : java.net.ConnectException"));
        assertEquals("Hint", dialogTitle());
        assertNull(ReflectionHelpers.getField(activity, "chapa"));
    }

    @Test
    public void payBeforeTheConfigArrivesSaysWait() {
        open(500, "{}");
        // A 500 config reply produces only a toast and leaves the screen without data.
        ChapaStandIn.await(() -> "Request failed with code: 500".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        activity.findViewById(R.id.payBtn).performClick();
        // Pay without a config stops at this toast and sends no initialize request.
        assertEquals("Wait! Data not yet loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payPostsTheFieldsAndOpensTheCheckout() throws Exception {
        Intent checkout = payToCheckout();
        assertEquals("Good : Hosted Link", status());
        // The first recorded request is the config fetch, which this test discards.
        chapa.take();
        RecordedRequest init = chapa.take();
        assertEquals("Bearer CHASECK-live", init.getHeader("Authorization")); // the config's key
        String body = init.getBody().readUtf8();
        // Only the "ZQ-BNEW-V" prefix of tx_ref is fixed, so the check stops there.
        assertTrue(body, body.contains("\"email\":\"abebe@example.com\",\"first_name\":\"Abebe\",\"last_name\":\"Bikila\",\"tx_ref\":\"ZQ-BNEW-V")
                && body.contains("\"customization[description]\":\"Driving book\""));
        String pkg = activity.getPackageName();
        assertEquals(JMChapaOnlineActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("https://checkout.chapa.co/checkout/payment/abc", checkout.getStringExtra(pkg + "CHECKOUT_URL"));
        assertEquals("", checkout.getStringExtra(pkg + "RETURN_URL"));
        assertTrue(checkout.getStringExtra(pkg + "TX_REF").startsWith("ZQ-BNEW-V"));
        assertEquals("CHASECK-live", checkout.getStringExtra("secretKey"));
        // The extra defaults to true when absent, so false shows that live mode set it.
        assertFalse(checkout.getBooleanExtra("IsTestMode", true));
    }

    @Test
    public void initializeStatusBranches() {
        chapa.reply(INIT, 200, "{\"status\":\"failed\",\"message\":\"Invalid currency\",\"data\":null}");
        connectAndPay("abebe@example.com", "Abebe", "Bikila");
        // A failed status puts the reply's message into the status text.
        ChapaStandIn.await(() -> status().equals("Not Good : Invalid currency Close And Try Again!"));
        chapa.reply(INIT, 400, "{}");
        activity.findViewById(R.id.payBtn).performClick();
        // A 400 reply takes the "What? :" branch, and no checkout is started.
        ChapaStandIn.await(() -> status().startsWith("What? :"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void missingFieldsShowTheirFieldErrorsInTheValidatorsOrder() {
        // Blank fields are reported one at a time in validator order; each loop turn fills the
        // reported field and presses pay again to reveal the next.
        connectAndPay("", "", "");
        int[] ids = {R.id.emailTextField, R.id.nameTextField, R.id.sirnameTextField};
        String[] errors = {"Email required", "First name required", "Last name required"};
        for (int i = 0; i < 3; i++) {
            EditText missing = field(ids[i]);
            ChapaStandIn.await(() -> missing.getError() != null);
            assertEquals(errors[i], missing.getError().toString());
            missing.setText("Abebe");
            // After the third field is filled, pay is not pressed again, so no initialize request
            // goes out.
            if (i < 2) activity.findViewById(R.id.payBtn).performClick();
        }
        assertEquals(1, chapa.server.getRequestCount()); // the config only: nothing was posted
    }

    @Test
    public void paidCheckoutIsVerifiedAndActivates() throws Exception {
        Intent checkout = payToCheckout();
        chapa.reply(VERIFY, 200, ChapaStandIn.PAID); // this test alone sets the payment paid
        returnFromCheckout(checkout, Activity.RESULT_OK);
        ChapaStandIn.await(() -> status().equals("Thank you! Payment successfully finished!"));
        // The result dialog appears after a delay that 200 ms of idling covers.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Payment Successful", dialogTitle());
        // A paid verification sets isUserAuthenticated.
        assertTrue(LicenseManager.prefs.getBoolean("isUserAuthenticated", false));
        // The dialog's neutral button starts CongraActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(CongraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verifyStatusBranches() {
        Intent checkout = payToCheckout();
        returnFromCheckout(checkout, Activity.RESULT_OK); // the stand-in answers unpaid
        ChapaStandIn.await(() -> status().equals("Sorry: Payment not successfull!"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Payment Failed", dialogTitle());
        // A 404 verify reply takes the no-response branch, which shows the error dialog.
        chapa.reply(VERIFY, 404, "{}");
        returnFromCheckout(checkout, Activity.RESULT_OK);
        ChapaStandIn.await(() -> status().equals("Sorry: no Payment response!"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Chapa Verification code Error : Error: "));
        // Neither failed verification sets isUserAuthenticated.
        assertFalse(LicenseManager.prefs.getBoolean("isUserAuthenticated", true));
    }

    @Test
    public void cancelledCheckoutIsNotActivated() {
        returnFromCheckout(payToCheckout(), Activity.RESULT_CANCELED);
        // A cancelled result sets the status at once, with no verify request.
        assertEquals("Not activated: you returned without paying", status());
    }
}
