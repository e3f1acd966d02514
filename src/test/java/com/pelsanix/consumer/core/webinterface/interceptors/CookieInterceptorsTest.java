package com.pelsanix.consumer.core.webinterface.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.pelsanix.consumer.PelsaNixApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Runs a local HTTP server that records each request's Cookie header and answers with a
 * Set-Cookie, then sends it two requests through an OkHttpClient carrying both cookie
 * interceptors. The first request must go without a cookie, the second with the one the first
 * response set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CookieInterceptorsTest {

    /** A cookie the server sets is kept and sent back with the next request. */
    @Test
    public void cookieSetByServerIsSentBack() throws Exception {
        PelsaNixApplication.setContext(RuntimeEnvironment.getApplication());
        List<String> received = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getFirst gives null when no Cookie header came, which the first assertion expects.
            received.add(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=s1; path=/; HttpOnly");
            // A length of -1 means no body, so the response is the headers alone.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new AddCookiesInterceptor())
                    .addInterceptor(new ReceivedCookiesInterceptor())
                    .build();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Login.php";
            client.newCall(new Request.Builder().url(url).build()).execute().close();
            client.newCall(new Request.Builder().url(url).build()).execute().close();
        } finally {
            // stop(0) in finally shuts the server at once even if a call throws.
            server.stop(0);
        }
        assertNull(received.get(0));
        // Only the name=value pair comes back; path and HttpOnly from the Set-Cookie are not sent.
        assertEquals("PHPSESSID=s1", received.get(1));
    }
}
