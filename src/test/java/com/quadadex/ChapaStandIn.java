package com.quadadex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import retrofit2.Retrofit;

/**
 * Stand-in for the Chapa gateway and the vendor's config server: one TLS MockWebServer on
 * 127.0.0.1:443, reached through the hosts file and trust store named in surefire's argLine.
 * Replies are set per "host/path" prefix; the gateway answers unpaid unless a test says paid.
 */
public final class ChapaStandIn {
    public static final String UNPAID = "{\"status\":\"failed\",\"message\":\"Payment not completed\",\"data\":null}";
    private static final HeldCertificate CERT = new HeldCertificate.Builder()
            .addSubjectAlternativeName("api.chapa.co")
            .addSubjectAlternativeName("checkout.chapa.co")
            .addSubjectAlternativeName("www.bookseller.example")
            .addSubjectAlternativeName("backend.example")
            .addSubjectAlternativeName("www.appvendor.example")
            .build();

    static {
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("chapa-stand-in", CERT.certificate());
            try (OutputStream out = new FileOutputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                trust.store(out, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
            }
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // Retrofit hands callbacks to the main looper only on Android's VM; under Robolectric it
        // would call them on OkHttp's threads. Let it pick its Android platform, as on a device
        // (OkHttp keeps its JVM platform, chosen first).
        new OkHttpClient();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder().baseUrl("https://api.chapa.co/").build();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();

    public static ChapaStandIn start() throws IOException {
        ChapaStandIn standIn = new ChapaStandIn();
        standIn.reply("api.chapa.co/v1/transaction/verify/", 200, UNPAID);
        standIn.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERT).build().sslSocketFactory(), false);
        standIn.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String key = request.getRequestUrl().host() + request.getRequestUrl().encodedPath();
                for (Map.Entry<String, MockResponse> e : standIn.replies.entrySet()) {
                    if (key.startsWith(e.getKey())) return e.getValue();
                }
                return new MockResponse().setResponseCode(404).setBody("{\"status\":\"failed\",\"message\":\"Not found\"}");
            }
        });
        standIn.server.start(InetAddress.getByName("127.0.0.1"), 443);
        return standIn;
    }

    public ChapaStandIn reply(String hostAndPath, int code, String json) {
        replies.put(hostAndPath, new MockResponse().setResponseCode(code).setBody(json));
        return this;
    }

    /** The next request the server received, or a failure after 5 s. */
    public RecordedRequest take() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        if (request == null) fail("no request reached the stand-in");
        return request;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Runs the main looper until the condition holds (work from other threads lands there). */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("condition not reached in 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
