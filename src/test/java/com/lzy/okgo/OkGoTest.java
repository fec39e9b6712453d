/*
 * Checks how OkGo hands replies to a StringCallback. A 404 or 500 reply reaches onError with its
 * HTTP status, and a connection dropped before any reply reaches onError with -1. A 400 reply
 * still reaches onSuccess with its body. Each callback must run on the main looper. A local
 * HttpServer answers by path, and OkGo.SERVER_PROPERTY points every request at it; tearDown clears
 * the property and stops the server so that later tests see neither.
 */
package com.lzy.okgo;

import static com.melmenia.xmly.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in's transport rules that ApiHttp's error paths rest on. */
@RunWith(RobolectricTestRunner.class)
public class OkGoTest {
    private HttpServer http;

    @After
    public void tearDown() {
        System.clearProperty(OkGo.SERVER_PROPERTY);
        if (http != null) {
            http.stop(0);
        }
    }

    /** Outcome of one request: the code onError saw (-1: no response), or the body onSuccess got. */
    private static class Outcome extends StringCallback {
        /**
         * Volatile so that the polling in waitFor sees the write from whichever thread the
         * callback ran on.
         */
        volatile boolean done;
        boolean onMainLooper;
        Integer errorCode;
        String body;

        @Override
        public void onSuccess(String s, Call call, Response response) {
            body = s;
            finish();
        }

        @Override
        public void onError(Call call, Response response, Exception e) {
            // -1 marks "no response at all", which no HTTP status can be, so the
            // dropped-connection case is told apart from the coded ones.
            errorCode = response == null ? -1 : response.code();
            finish();
        }

        private void finish() {
            // Recorded at completion so that send can assert the callback ran on the main looper.
            onMainLooper = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    /**
     * Posts one form field (a=1), runs the main looper until either callback fires (waitFor fails
     * after ten seconds), then checks the thread it fired on.
     */
    private static Outcome send(String url) {
        Outcome outcome = new Outcome();
        OkGo.post(url).params("a", "1").execute(outcome);
        waitFor(() -> outcome.done);
        assertTrue(outcome.onMainLooper);
        return outcome;
    }

    @Test
    public void errorCodesAndDroppedConnectionsReachOnErrorOnTheMainLooper() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // /missing gets 404, /broken gets 500, and every other path gets 400, all with the
            // same JSON body.
            int code = path.equals("/missing") ? 404 : path.equals("/broken") ? 500 : 400;
            byte[] body = "{\"status\":0}".getBytes();
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // The host the code names is replaced by the xmly.server setting.
        System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());

        assertEquals(Integer.valueOf(404), send("http://api.example/missing").errorCode);
        assertEquals(Integer.valueOf(500), send("http://api.example/broken").errorCode);
        // The 400 reply for /other is expected in onSuccess with its body, not in onError.
        Outcome other = send("http://api.example/other");
        assertNull(other.errorCode);
        assertEquals("{\"status\":0}", other.body);

        // The listener accepts one connection, reads at most one byte and closes it, so the client
        // gets no HTTP reply at all; try-with-resources closes the listener afterwards.
        try (ServerSocket dropping = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                try (Socket s = dropping.accept()) {
                    s.getInputStream().read();
                } catch (Exception ignored) {
                    // the connection is dropped either way
                }
            });
            t.start();
            // Only the redirect changes; the request URL keeps the same host as before.
            System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:" + dropping.getLocalPort());
            assertEquals(Integer.valueOf(-1), send("http://api.example/any").errorCode);
        }
    }
}
