/*
 * Tests which replies ApiHttp passes to onSuccess and which to onError, and with what text,
 * against a StubServer started before each test with two extra routes. result turns a call into a
 * string prefixed "ok:" or "error:" and waits until either callback fires, while getRaw fetches
 * the fixed bodies in BODIES by index. Other tests check that params and headers put on an ApiHttp
 * go with one request only, that an upload reply is handed back as it came, and that a connection
 * failure still calls onError.
 */
package com.melmenia.xmly.utils.http;

import static com.melmenia.xmly.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.melmenia.xmly.Harness;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Reply;
import stubserver.StubServer;

/** ApiHttp's reply rules, against the stub server, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class ApiHttpTest {
    /**
     * Path prefix for login, upload and the echo route ending in /x.
     */
    private static final String API = "http://api.example/index.php/api/";
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        // Fixed bodies by index, and one echoing what the request carried.
        server.route(null, "/raw/(\\d)", c -> Reply.bytes("text/plain",
                BODIES[Integer.parseInt(c.pathParam(1))].getBytes(StandardCharsets.UTF_8)));
        // Any path ending in /x answers status 1 "ok", with data set to the request's params as a
        // map string and header set to the X-Test header; addProperty stores a missing header as
        // JSON null.
        server.route(null, ".*/x", c -> {
            JsonObject o = Reply.envelope(1, "ok");
            o.addProperty("data", c.params().toString());
            o.addProperty("header", c.header("X-Test"));
            return Reply.json(o);
        });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

    /** "ok:" + what onSuccess got, or "error:" + what onError got. */
    private static String result(Consumer<ApiCallback> request) {
        // A one-slot array lets the anonymous callback write the outcome; waitFor polls until
        // either callback has done so.
        String[] out = new String[1];
        request.accept(new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                out[0] = "ok:" + obj;
            }

            @Override
            public void onError(String error) {
                out[0] = "error:" + error;
            }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /**
     * Worked cases: 0 has status 0, giving error:bad; 1 has no status, giving its msg; 2 has
     * status 1 but data false, giving its msg; 3 is not JSON, giving the parse-failure text; 4 has
     * status 1 with array data and is the only body passed whole.
     */
    private static final String[] BODIES = {"{\"status\":0,\"msg\":\"bad\",\"data\":[]}", "{\"msg\":\"none\"}",
            "{\"status\":1,\"msg\":\"gone\",\"data\":false}", "<html>", "{\"status\":1,\"msg\":\"m\",\"data\":[]}"};

    private String getRaw(int body) {
        ApiHttp api = new ApiHttp(context);
        // page 1 is added to the URL, which ends with "?" to take it.
        api.putUrl("page", 1);
        return result(cb -> api.getToString("http://app.example/raw/" + body + "?", "0", cb));
    }

    @Test
    public void getToStringPassesOnlyAGoodReplyWholeAndElseItsMsg() {
        assertEquals("error:bad", getRaw(0));
        assertEquals("error:none", getRaw(1));
        assertEquals("error:gone", getRaw(2));
        assertEquals("error:-----json数据解析失败--", getRaw(3));
        assertEquals("ok:" + BODIES[4], getRaw(4));
        ApiHttp api = new ApiHttp(context);
        // For an unknown path, the error text is the HTTP status, 404.
        assertEquals("error:404", result(cb -> api.getToString(API + "no-such-path?", "0", cb)));
    }

    @Test
    public void postToStringLogsInAndClearsHeadersAndParamsAfterTheReply() throws Exception {
        ApiHttp api = new ApiHttp(context);
        api.put("phone", "13800000001");
        api.put("password", "wrong1");
        // A wrong password brings the server's msg as the error.
        assertEquals("error:信息填写有误,请检查后重试", result(cb -> api.postToString(API + "auth/login", "0", cb)));
        api.put("phone", "13800000001");
        api.put("password", "123456");
        String ok = result(cb -> api.postToString(API + "auth/login", "0", cb));
        // substring(3) strips the "ok:" prefix before the reply is parsed for its token.
        assertTrue(new JSONObject(ok.substring(3)).getJSONObject("data").getString("token").length() > 0);

        api.put("a", "1");
        api.putHeader("X-Test", "v");
        JSONObject first = new JSONObject(result(cb -> api.postToString(API + "x", "0", cb)).substring(3));
        assertEquals("{a=1}", first.getString("data"));
        assertEquals("v", first.getString("header"));
        // This post has nothing put on it, so data is "{}" and header is null: the first request's
        // values were cleared after its reply.
        JSONObject second = new JSONObject(result(cb -> api.postToString(API + "x", "0", cb)).substring(3));
        assertEquals("{}", second.getString("data"));
        assertTrue(second.isNull("header"));
    }

    @Test
    public void postFileHandsBackTheRawUploadReply() throws Exception {
        ApiHttp login = new ApiHttp(context);
        login.put("phone", "13800000001");
        login.put("password", "123456");
        String ok = result(cb -> login.postToString(API + "auth/login", "0", cb));
        // The login token is stored under post_token in ACache before the upload.
        ACache.get(context).put("post_token", new JSONObject(ok.substring(3)).getJSONObject("data").getString("token"));

        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ApiHttp api = new ApiHttp(context);
        JSONObject reply = new JSONObject(result(cb -> api.postFile(API + "file/upload?token=", "0", "file", file, cb))
                .substring(3));
        String uri = reply.getString("uri");
        // The reply comes back as the server sent it: url ends with uri, it has no data field, and
        // the store keeps the 3 bytes written.
        assertTrue(reply.getString("url").endsWith(uri));
        assertEquals(3, server.store.files.get(uri).length);
        assertNull(reply.opt("data"));
    }

    @Test
    public void requestsInFlightTogetherEachKeepTheirOwnValuesAndCallback() throws Exception {
        ApiHttp api = new ApiHttp(context);
        String[] out = new String[2];
        api.put("a", "1");
        api.putUrl("q", "2");
        // Two requests are in flight from one ApiHttp; the first carries q=2 and a=1, the second
        // nothing, and each callback gets its own reply.
        api.getToStr(API + "x?", "0", into(out, 0));
        api.getToStr(API + "x?", "0", into(out, 1));
        waitFor(() -> out[0] != null && out[1] != null);
        assertEquals("{q=2, a=1}", new JSONObject(out[0]).getString("data"));
        assertEquals("{}", new JSONObject(out[1]).getString("data"));
    }

    @Test
    public void aFailureWithNoResponseStillReachesTheCaller() throws Exception {
        int closed;
        // Port 0 picks a free port, and closing the socket leaves nothing listening there, so the
        // request fails with no response.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:" + closed);
        ApiHttp api = new ApiHttp(context);
        assertEquals("error:网络错误！", result(cb -> api.postToList(API + "x", "0", cb)));
    }

    /**
     * On success it stores String.valueOf(obj) without a prefix, so the body can be parsed as JSON
     * directly.
     */
    private static ApiCallback into(String[] out, int index) {
        return new ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                out[index] = String.valueOf(obj);
            }

            @Override
            public void onError(String error) {
                out[index] = "error:" + error;
            }
        };
    }
}
