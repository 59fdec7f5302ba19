/*
 * Tests b_2 against a shadow ConnectivityManager: which active transports count as connected,
 * listener and network callback bookkeeping, the cached website id, the OkHttp client it builds
 * and its logging. unconfigure resets Crisp and unregisters callbacks after each test, since b_2
 * is used through static calls whose state would otherwise carry into the next test.
 */
package im.crisp.client.internal.l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import com.sun.net.httpserver.HttpServer;
import im.crisp.client.external.Crisp;
import im.crisp.client.external.Logger;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);

    /**
     * Gives the active network a capability set with only this transport, replacing the previous
     * one.
     */
    private void activeTransport(int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @After
    public void unconfigure() {
        Crisp.configure(null, null);
        Crisp.setLogLevel(Logger.Level.WARN);
        // This is the same call that hearsOfNetworkChanges expects to leave no network callback
        // registered.
        b_2.c(context);
    }

    @Test
    public void tellsConnectivityByTransport() {
        activeTransport(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(b_2.a(context));
        activeTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        assertTrue(b_2.a(context));
        activeTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        // Bluetooth is expected to count as offline, even though it is an active transport.
        assertFalse(b_2.a(context));
        activeTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        // b_2.e is expected to be false until Crisp.configure gives a context and an id.
        assertFalse(b_2.e());
        Crisp.configure(context, "id");
        assertTrue(b_2.e());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(b_2.a(context));
        // A getSystemService that throws SecurityException, as happens without
        // ACCESS_NETWORK_STATE, must give false rather than propagate.
        assertFalse(b_2.a(new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                throw new SecurityException("ACCESS_NETWORK_STATE");
            }
        }));
    }

    @Test
    public void hearsOfNetworkChanges() {
        List<String> heard = new ArrayList<>();
        b_2.b_3 listener = new b_2.b_3() {
            public void a() { heard.add("available"); }
            public void b() { heard.add("lost"); }
        };
        assertTrue(b_2.a(listener));
        // A repeat add reports false, and the listener must not be held twice.
        assertFalse(b_2.a(listener));
        b_2.b(context);
        // The second registration call must not add another network callback; only one is
        // expected.
        b_2.b(context);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        callback.onAvailable(connectivity.getActiveNetwork());
        callback.onLost(connectivity.getActiveNetwork());
        assertEquals(List.of("available", "lost"), heard);
        assertTrue(b_2.b(listener));
        assertFalse(b_2.b(listener));
        // After removal the listener no longer hears events, so heard stays at two.
        callback.onAvailable(connectivity.getActiveNetwork());
        assertEquals(2, heard.size());
        b_2.c(context);
        assertEquals(0, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    @Test
    public void cachesTheWebsiteIdUntilItChanges() throws Exception {
        Crisp.configure(context, "site-1");
        assertEquals("site-1", b_2.d());
        Crisp.configure(context, "team/site-2");
        // A new id replaces the cached one, and only the part after the slash is kept.
        assertEquals("site-2", b_2.d());
    }

    @Test
    public void callsGoThroughTheConnectivityGate() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back later from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends the 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            Crisp.configure(context, "id");
            Crisp.setLogLevel(Logger.Level.INFO);
            OkHttpClient client = b_2.a();
            assertTrue(client.networkInterceptors().get(0) instanceof c_2);
            // At INFO the client gets an HttpLoggingInterceptor at BASIC as its first application
            // interceptor.
            assertEquals(HttpLoggingInterceptor.Level.BASIC, ((HttpLoggingInterceptor) client.interceptors().get(0)).getLevel());
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/").build();
            activeTransport(NetworkCapabilities.TRANSPORT_WIFI);
            try (Response response = client.newCall(request).execute()) {
                assertEquals(204, response.code());
            }
            activeTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
            try {
                client.newCall(request).execute();
                throw new AssertionError("sent while offline");
            } catch (IOException e) {
                assertEquals("No network connectivity", e.getMessage());
            }
            // Only the Wi-Fi call reached the server: the offline one was stopped in the client
            // with an IOException.
            assertEquals(1, requests.get());
            Crisp.setLogLevel(Logger.Level.WARN);
            // A client built at WARN has no logging interceptor, so the level is read when b_2.a()
            // builds the client.
            assertTrue(b_2.a().interceptors().isEmpty());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void logsAtInfo() {
        Crisp.setLogLevel(Logger.Level.INFO);
        b_2.b("hello");
        // The message goes out unchanged under tag Crisp at INFO level.
        assertEquals("hello", ShadowLog.getLogsForTag("Crisp").get(0).msg);
        assertEquals(android.util.Log.INFO, ShadowLog.getLogsForTag("Crisp").get(0).type);
    }
}
