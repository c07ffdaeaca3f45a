/*
 * Runs EasyHttpEngine against a local HttpServer and checks where it sends requests, what a POST
 * carries, how GET answers are cached and how a failed response is reported. Before each test the
 * server starts on a free port. That port is written into the default shared preferences before
 * ConfigPrefenceActivity.initConfig() is called, so the engine's server address points at the
 * local server. Every request the server receives is logged into seen, and the tests assert on
 * that log and on the count the server returns.
 */
package cn.com.selmelin.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.config.ConfigPrefenceActivity;
import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.lang.ResponseException;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class EasyHttpEngineTest {
    private HttpServer server;
    /**
     * Synchronized because the server's handler threads add to the list while the test thread
     * reads it.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which setup then reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().toString();
            // One line per request: method, path with query, body, then the client-type and
            // appVersion headers, which print as "null" when absent.
            seen.add(exchange.getRequestMethod() + " " + path + " " + body + " client-type="
                    + exchange.getRequestHeaders().getFirst("client-type") + " appVersion="
                    + exchange.getRequestHeaders().getFirst("appVersion"));
            int status = 200;
            String answer;
            if (path.startsWith("/broken")) {
                status = 500;
                answer = "oops";
            } else {
                // count is read after this request was logged, so it equals the number of requests
                // seen so far, starting at 1. A repeated count shows that an answer came from a
                // cache.
                answer = "{\"success\":true,\"count\":" + seen.size() + "}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        Context app = InjectApplication.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("port", String.valueOf(server.getAddress().getPort())).commit();
        ConfigPrefenceActivity.initConfig();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void initConfigTakesTheServerFromTheSettings() {
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort(), EasyHttpEngine.getServer());
        PreferenceManager.getDefaultSharedPreferences(InjectApplication.getApplication()).edit()
                .putString("http_type", "https").putString("ip", "10.1.2.3").commit();
        ConfigPrefenceActivity.initConfig();
        // The port written in setup still applies; only the scheme and the host change.
        assertEquals("https://10.1.2.3:" + server.getAddress().getPort(), EasyHttpEngine.getServer());
    }

    @Test
    public void requestPostsFormWithHeadersAndReadsJson() throws Exception {
        EasyHttpEngine.addHeader("appVersion", "2.6.0");
        RequestParams params = new RequestParams();
        params.put("sj", "13800000000");
        params.put("none", (String) null);
        // The null-valued entry is expected to be left out, so the form body holds only
        // sj=13800000000.
        JSONObject jo = EasyHttpEngine.request("/login", params).getJsonObject();
        assertTrue(jo.getBoolean("success"));
        assertEquals("POST /login sj=13800000000 client-type=android appVersion=2.6.0", seen.get(0));
    }

    @Test
    public void getCachesUntilCleared() throws Exception {
        // Both calls return count 1, so the second never reached the server. After clearCache the
        // third call gets count 2, and the server has logged exactly two GETs.
        assertEquals(1, EasyHttpEngine.get("/dict?x=1", null, true).getJsonObject().getInt("count"));
        assertEquals(1, EasyHttpEngine.get("/dict?x=1", null, true).getJsonObject().getInt("count"));
        EasyHttpEngine.clearCache("/dict?x=1");
        assertEquals(2, EasyHttpEngine.get("/dict?x=1", null, true).getJsonObject().getInt("count"));
        assertEquals(2, seen.size());
        assertTrue(seen.get(1).startsWith("GET /dict?x=1 "));
    }

    @Test
    public void failedRequestThrowsWithTheStatusAndBody() {
        // request itself does not throw. The failure surfaces when the JSON is read, and the
        // status code and body stay available on the response.
        JsonHttpResponse response = EasyHttpEngine.request("/broken", new RequestParams());
        try {
            response.getJsonObject();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof ResponseException);
        }
        assertEquals(500, response.getStatusCode());
        assertEquals("oops", response.getErrorNote());
    }
}
