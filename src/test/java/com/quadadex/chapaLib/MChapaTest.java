/*
 * Exercises the MChapa payment client and its Retrofit builders under Robolectric against a local
 * ChapaStandIn server. Each test queues canned replies by path with reply, makes its calls, then
 * takes the recorded requests in sending order through sent, which checks method, path, bearer
 * header and body. A new server and client are made before every test and the server is stopped
 * after it, so queued replies and recorded requests never carry from one test to the next.
 * initializeJ answers later and is read back through getChapaPayment with ChapaStandIn.await. The
 * file also covers the checkout activity, refusal before any request, the tx-ref format and that
 * every builder yields a working service.
 */
package com.quadadex.chapaLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.quadadex.ChapaStandIn;
import com.quadadex.chapaLib.data.remote.ChapaApiClientBuilder;
import com.quadadex.chapaLib.data.remote.MChapaApiClientBuilder;
import com.quadadex.chapaLib.data.remote.MChapaApiService;
import com.quadadex.chapaLib.data.remote.MJChapaApiBuilder;
import com.quadadex.chapaLib.models.ChapaPostData;
import com.quadadex.chapaLib.models.MChapaPostData;
import com.quadadex.chapaLib.models.MGChapaPostData;
import com.quadadex.chapaLib.models.SubAccount;
import com.quadadex.chapaLib.models.Transfer;
import com.quadadex.chapaLib.ui.ChapaActivity;
import com.quadadex.chapaLib.util.MChapaException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import retrofit2.Retrofit;

/** The Chapa client and its builders against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MChapaTest {
    /**
     * The secret key given to MChapa; sent asserts that every recorded request carries it as
     * "Bearer " followed by this value.
     */
    private static final String KEY = "CHASECK-key";
    /**
     * Explicit base URL for the builder overloads that take one; the builder loop still expects
     * each resulting request on the ChapaStandIn server.
     */
    private static final String V1 = "https://api.chapa.co/v1/";
    private ChapaStandIn chapa;
    private MChapa client;

    @Before
    public void start() throws Exception {
        chapa = ChapaStandIn.start();
        client = new MChapa(KEY);
    }

    @After
    public void stop() throws IOException {
        chapa.stop();
    }

    /** initialize and initializeC prepare a Looper, so they run on threads of their own (verifyTransaction too, as in the app). */
    private static <T> T onOwnThread(Callable<T> call) throws Exception {
        // A FutureTask lets the caller read back either the call's result or its exception; get
        // waits at most 10 seconds, after which a TimeoutException fails the test.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Rethrows the call's own exception rather than the ExecutionException wrapper, so a
            // caller sees the same exception as when calling the method directly.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Requests must be taken in the order they were sent, so each client call in a test is
     * followed by exactly one sent (or take) before the next call's request is checked.
     */
    private String sent(String request) throws InterruptedException {
        RecordedRequest r = chapa.take();
        assertEquals(request, r.getMethod() + " " + r.getPath());
        assertEquals("Bearer " + KEY, r.getHeader("Authorization"));
        return r.getBody().readUtf8();
    }

    @Test
    public void requestsCarryTheKeyAndTheApiFieldNamesAndRepliesAreParsed() throws Exception {
        // Reply keys are host and path with no scheme, and they match by prefix: the key ending in
        // verify/ also answers verify/tx-1 further down.
        String v1 = "api.chapa.co/v1/", checkout = "https://checkout.chapa.co/checkout/payment/abc";
        chapa.reply(v1 + "transaction/initialize", 200, ChapaStandIn.HOSTED).reply(v1 + "transaction/verify/", 200, ChapaStandIn.PAID)
                .reply(v1 + "banks", 200, "{\"message\":\"Banks\",\"data\":[{\"id\":\"b1\",\"name\":\"Awash Bank\"}]}")
                .reply(v1 + "subaccount", 200, "{\"message\":\"Created\",\"status\":\"success\",\"data\":{\"subaccounts[id]\":\"s1\"}}")
                .reply(v1 + "transfers", 200, "{\"message\":\"Queued\",\"status\":\"success\",\"data\":\"t1\"}");
        MChapaPostData post = new MChapaPostData(100.0, "ETB", "abebe@example.com", "Abebe", "Bikila", "tx-1");
        assertEquals(checkout, onOwnThread(() -> client.initialize(post)).getData().getCheckoutUrl());
        // Exact equality pins both the order and the snake_case names of the serialized fields; a
        // double amount is written as 100.0.
        assertEquals("{\"amount\":100.0,\"currency\":\"ETB\",\"email\":\"abebe@example.com\",\"first_name\":\"Abebe\","
                + "\"last_name\":\"Bikila\",\"tx_ref\":\"tx-1\"}", sent("POST /v1/transaction/initialize"));
        ChapaPostData full = new ChapaPostData(100.0, "ETB", "abebe@example.com", "Abebe", "Bikila", "tx-2",
                "https://cb.example", "Book", "Driving book", "logo-url", "https://return.example");
        assertEquals("success", onOwnThread(() -> client.initializeC(full)).getStatus());
        // Only the extra ChapaPostData fields are checked, and the bracketed customization keys go
        // into the JSON literally.
        assertTrue(sent("POST /v1/transaction/initialize").contains("\"callback_url\":\"https://cb.example\","
                + "\"customization[title]\":\"Book\",\"customization[description]\":\"Driving book\","
                + "\"customization[logo]\":\"logo-url\",\"return_url\":\"https://return.example\""));
        // initializeMG runs on the test thread itself, unlike initialize and initializeC, and
        // accepts the integer amount 1.
        assertEquals(checkout, client.initializeMG(new MGChapaPostData(1, "ETB", "a@b.co", "A", "B", "tx-3")).getData().getCheckoutUrl());
        // The body is not checked, but the request still has to be taken so the next sent reads
        // the next request.
        sent("POST /v1/transaction/initialize");
        client.initializeJ(post);
        // initializeJ returns before the reply arrives; await polls until getChapaPayment has been
        // set.
        ChapaStandIn.await(() -> client.getChapaPayment() != null);
        assertEquals(checkout, client.getChapaPayment().getData().getCheckoutUrl());
        sent("POST /v1/transaction/initialize");
        // Queuing a new reply for the same path replaces the earlier 200 answer for the calls that
        // follow.
        chapa.reply(v1 + "transaction/initialize", 500, "{}");
        client.initializeJ(post);
        sent("POST /v1/transaction/initialize");
        // After the 500 reply getChapaPayment no longer returns the payment stored by the previous
        // successful call.
        assertNull(client.getChapaPayment());
        assertEquals("REF1", onOwnThread(() -> client.verifyTransaction("tx-1")).getData().getReference());
        sent("GET /v1/transaction/verify/tx-1");
        // getTransaction uses the same verify endpoint as verifyTransaction, but on the test
        // thread.
        assertEquals("success", client.getTransaction("tx-1").getStatus());
        sent("GET /v1/transaction/verify/tx-1");
        assertEquals("Awash Bank", client.getListOfBanks().get(0).getName());
        sent("GET /v1/banks");
        // The subaccount reply's data key "subaccounts[id]" is what getId returns.
        assertEquals("s1", client.createSubAccount(new SubAccount("Shop", "b1", "Abebe", "0123", "flat", 5.0)).getData().getId());
        assertTrue(sent("POST /v1/subaccount").startsWith("{\"business_name\":\"Shop\",\"bank_code\":\"b1\",\"account_name\""));
        // The transfers reply carries its data as a bare string, not as an object.
        assertEquals("t1", client.initTransfer(new Transfer("Abebe", "0123", "Abebe B", 10.0, "ETB", "ref", "b1")).getData());
        assertTrue(sent("POST /v1/transfers").startsWith("{\"account_name\":\"Abebe\",\"account_number\":\"0123\""));
    }

    @Test
    public void initializeAndInitializeCRunAgainOnOneThread() throws Exception {
        // A single queued reply answers all three calls, so replies are reused rather than
        // consumed.
        chapa.reply("api.chapa.co/v1/transaction/initialize", 200, ChapaStandIn.HOSTED);
        MChapaPostData post = new MChapaPostData(1.0, "ETB", "a@b.co", "A", "B", "tx-1");
        ChapaPostData full = new ChapaPostData(1.0, "ETB", "a@b.co", "A", "B", "tx-2", "", "Book", "", "", "");
        // Chaining initialize, initializeC and initialize again on one thread checks that a second
        // call on a thread already used by one does not fail.
        assertEquals("success success success", onOwnThread(() -> client.initialize(post).getStatus() + " "
                + client.initializeC(full).getStatus() + " " + client.initialize(post).getStatus()));
    }

    @Test
    public void theCheckoutScreenOpensItsPageWithoutADialog() {
        String checkout = "https://checkout.chapa.co/checkout/payment/abc", pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Every extra key except "secreteKey" is prefixed with the application's package name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapaActivity.class).putExtra("secreteKey", KEY)
                .putExtra(pkg + "CHECKOUT_URL", checkout).putExtra(pkg + "RETURN_URL", "").putExtra(pkg + "TX_REF", "tx-1");
        ChapaActivity screen = Robolectric.buildActivity(ChapaActivity.class, intent).setup().get();
        assertEquals(checkout, shadowOf((WebView) screen.findViewById(R.id.checkOutWebView)).getLastLoadedUrl());
        // A null latest dialog means opening the page showed no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void invalidPostDataIsRefusedBeforeAnyRequest() {
        // initializeMG wraps the MChapaException in a RuntimeException, and an email of a single
        // space counts as missing.
        Throwable refusal = assertThrows(RuntimeException.class,
                () -> client.initializeMG(new MGChapaPostData(100.0, "ETB", " ", "Abebe", "Bikila", "tx-1"))).getCause();
        assertEquals(MChapaException.class + ": Email is required", refusal.getClass() + ": " + refusal.getMessage());
        // A request count of zero shows that validation runs before any HTTP call.
        assertEquals(0, chapa.server.getRequestCount());
    }

    @Test
    public void formattedTxRefIsTxRefAndAUuid() {
        // "txRef_" is followed by a lower-case hex UUID in 8-4-4-4-12 groups.
        assertTrue(client.getFormattedTxRef().matches("txRef_[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
    }

    @Test
    public void theOtherBuildersMakeWorkingServices() throws Exception {
        // Seven Retrofit instances come from three builders, with and without an explicit base
        // URL, plus the Moshi and G variants.
        Retrofit[] built = {MChapaApiClientBuilder.getClient(KEY), MChapaApiClientBuilder.getClient(V1, KEY),
                MChapaApiClientBuilder.getClientMoshi(KEY), ChapaApiClientBuilder.INSTANCE.getClient(KEY),
                ChapaApiClientBuilder.INSTANCE.getClient(V1, KEY), MJChapaApiBuilder.getClient(V1, KEY), MJChapaApiBuilder.getClientG(KEY)};
        for (Retrofit retrofit : built) {
            // No verify reply is queued here, so ChapaStandIn's default answer applies; every
            // builder has to parse it into status "failed".
            assertEquals("failed", retrofit.create(MChapaApiService.class).verifyTransaction("tx-1").execute().body().getStatus());
            sent("GET /v1/transaction/verify/tx-1");
        }
    }
}
