package com.seldabex.uniportal;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.seldabex.data.Globals;
import com.seldabex.data.TinyDB;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The portal as tests see it (a rule): a local HTTP server on 127.0.0.1 that answers each path as told, and a signed-in user. */
public class TestPortal extends ExternalResource {
    /**
     * Keyed by path without the leading slash; a path with no answer gets "{}".
     */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Holds only the last request body per path; a later one overwrites it.
     */
    public final Map<String, JSONObject> requests = new ConcurrentHashMap<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 takes a free port; url() reports the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Drops the leading slash so keys match paths like Globals.URL_EXECUTE_LOGIN.
            String path = exchange.getRequestURI().getPath().substring(1);
            try {
                // Every request body must be JSON; otherwise the exchange fails with an
                // IOException.
                requests.put(path, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            byte[] answer = answers.getOrDefault(path, "{}").getBytes(UTF_8);
            // The length must be the count of UTF-8 bytes, not of characters, because answers may
            // hold Korean text.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Login tasks run at once; their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These are static, so they are cleared to keep a server set by one test out of the next.
        Globals.MOBILE_SERVER_URL = "";
        Globals.PUSH_SERVER_URL = "";
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Stores the settings that a sign-in leaves, for user "kim" with password "pw" on this server. */
    public TinyDB signIn(boolean signInAnswered) {
        TinyDB tinydb = new TinyDB(RuntimeEnvironment.getApplication());
        tinydb.putString("server_domain", url());
        tinydb.putString("user_id", "kim");
        tinydb.putString("passwd", "cHc=\n");
        tinydb.putString("lang", "ko");
        tinydb.putBoolean("isLogin", true);
        // RESULT "0" is a successful sign-in; "1" makes the app show its login error.
        answers.put(Globals.URL_EXECUTE_LOGIN, signInAnswered ? "{\"RESULT\":\"0\"}" : "{\"RESULT\":\"1\"}");
        return tinydb;
    }

    @Override
    protected void after() {
        server.stop(0);
    }
}
