package com.quadadex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the Chapa gateway and the vendor's config server: one TLS MockWebServer on
 * 127.0.0.1:443, reached through the hosts file and trust store named in surefire's argLine.
 * Replies are set per "host/path" prefix; the gateway answers unpaid unless a test says paid.
 */
public final class ChapaStandIn {
    /** Gateway replies: a hosted checkout link, a paid verification (tests alone use it), unpaid. */
    public static final String HOSTED = "{\"status\":\"success\",\"message\":\"Hosted Link\","
            + "\"data\":{\"checkout_url\":\"https://checkout.chapa.co/checkout/payment/abc\"}}";
    public static final String PAID = "{\"status\":\"success\",\"message\":\"Payment details\",\"data\":{\"first_name\":\"A\","
            + "\"last_name\":\"B\",\"email\":\"a@b.co\",\"currency\":\"ETB\",\"amount\":299.0,\"mode\":\"live\","
            + "\"type\":\"API\",\"reference\":\"REF1\",\"tx_ref\":\"tx-1\",\"customization\":{}}}";
    public static final String UNPAID = "{\"status\":\"failed\",\"message\":\"Payment not completed\",\"data\":null}";
    public final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();

    public static ChapaStandIn start() throws Exception {
        ChapaStandIn standIn = new ChapaStandIn();
        standIn.reply("api.chapa.co/v1/transaction/verify/", 200, UNPAID);
        standIn.server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1)); // requests keep their Host header
        // the key and certificate the build made for the code's hosts (pom: stand-in-certificate)
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        standIn.server.useHttps(tls.getSocketFactory(), false);
        standIn.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String key = request.getHeader("Host") + request.getRequestUrl().encodedPath();
                for (Map.Entry<String, MockResponse> e : standIn.replies.entrySet()) {
                    if (key.startsWith(e.getKey())) return e.getValue();
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        standIn.server.start(InetAddress.getByName("127.0.0.1"), 443);
        return standIn;
    }

    public ChapaStandIn reply(String hostAndPath, int code, String json) {
        replies.put(hostAndPath, new MockResponse().setResponseCode(code).setBody(json));
        return this;
    }

    public RecordedRequest take() throws InterruptedException {
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Runs the main looper until the condition holds (work from other threads lands there). */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) break;
            if (System.nanoTime() > end) fail("condition not reached in 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
