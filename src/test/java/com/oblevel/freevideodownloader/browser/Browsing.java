/*
 * Gives each browser test a freshly started MainActivity and one local HTTP server shared by the
 * whole run. Tests put path-to-body pairs in answers before they trigger requests, and they read
 * the request bodies from requests. A test can install a closed gate to hold bodies back until it
 * counts the gate down.
 */
package com.oblevel.freevideodownloader.browser;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;

import com.oblevel.freevideodownloader.main.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as Android starts it, and a server on the formats API's address (localhost:8080)
 * answering the paths a test sets (404 for others, dropped for ""), its bodies held at the gate.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Browsing {
    /**
     * Keyed by request path, and the length of the body string also decides the outcome in answer.
     */
    static final Map<String, String> answers = new ConcurrentHashMap<>();
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile, because a test replaces the gate on its own thread while server threads wait on
     * it.
     */
    static volatile CountDownLatch gate;
    private static HttpServer server;
    MainActivity activity;

    @Before
    public void start() throws IOException {
        answers.clear();
        requests.clear();
        // A latch already at zero lets every body through unless a test installs a closed one.
        gate = new CountDownLatch(0);
        // The server is never stopped, so it is created only for the first test and reused by the
        // rest.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", Browsing::answer);
            server.start();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        // The body is recorded before the answer is chosen, so dropped and 404 requests are
        // counted in requests too.
        requests.add(new String(exchange.getRequestBody().readAllBytes()));
        byte[] body = answers.getOrDefault(exchange.getRequestURI().getPath(), "-").getBytes();
        // The body length picks the outcome. An empty body throws and the connection drops. A
        // single character, such as the default "-", gives a 404 with no body. Anything longer is
        // sent with a 200.
        if (body.length == 0) {
            throw new IOException("dropped");
        }
        exchange.sendResponseHeaders(body.length == 1 ? 404 : 200, body.length == 1 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // The headers have already been sent, so a closed gate holds back only the body, which
            // lets a test watch a download in flight.
            gate.await();
            out.write(body.length == 1 ? new byte[0] : body);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    BrowserFragment go(String url) {
        activity.mainBinding.toolbar.urlEdit.setText(url);
        activity.mainBinding.toolbar.urlEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Runs the queued fragment transaction, so shown reflects the address just submitted.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = shown();
        return shown instanceof BrowserFragment ? (BrowserFragment) shown : null;
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(activity.mainBinding.fragmentContainer.getId());
    }

    String field() {
        return activity.mainBinding.toolbar.urlEdit.getText().toString();
    }

    static WebViewClient client(BrowserFragment browser) {
        return shadowOf(browser.binding.webView).getWebViewClient();
    }

    /** Runs the main looper until the condition holds, while the network answers on other threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about five seconds, and then fails the assertion if
        // the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
