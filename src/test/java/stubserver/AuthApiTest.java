/*
 * Robolectric tests of the auth endpoints, sent through OkGo requests the way the app sends them
 * and answered by a StubServer started in setUp. The reply helper turns OkGo's callback into a
 * blocking call: it executes the request, waits until onSuccess has stored the body, and parses
 * the body as JSON. The reply to the code request carries only an sms_token, so the tests read the
 * sent SMS code straight from the server's store.
 */
package stubserver;

import static com.melmenia.xmly.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.melmenia.xmly.Harness;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's account rules, asked through the OkGo stand-in as the app asks. */
@RunWith(RobolectricTestRunner.class)
public class AuthApiTest {
    /**
     * Paths such as login and register are appended directly, so this base must end in a slash.
     */
    private static final String AUTH = "http://travel.example/index.php/api/auth/";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // A system property belongs to the whole process, so clearing it keeps the next test from
        // inheriting this test's setting.
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

    /**
     * Only onSuccess fills the one-slot array, so waitFor keeps polling until a body arrives
     * there. The body must be a JSON object for the parse to succeed.
     */
    private static JSONObject reply(BaseRequest<?> request) throws Exception {
        String[] body = new String[1];
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                body[0] = s;
            }
        });
        waitFor(() -> body[0] != null);
        return new JSONObject(body[0]);
    }

    /**
     * Form shared by register and change-password, with service_type fixed at 1 for both.
     */
    private static JSONObject account(String path, String phone, String password, String smsToken, String code)
            throws Exception {
        return reply(OkGo.post(AUTH + path).params("phone", phone).params("password", password)
                .params("sms_token", smsToken).params("sms_code", code).params("service_type", "1"));
    }

    private static JSONObject login(String phone, String password) throws Exception {
        return reply(OkGo.post(AUTH + "login").params("phone", phone).params("password", password));
    }

    @Test
    public void registerTakesOnlyTheCodeItSentThenLoginHandsBackAToken() throws Exception {
        JSONObject sent = reply(OkGo.get(AUTH + "code?phone=13900000009")).getJSONObject("data");
        String smsToken = sent.getString("sms_token");
        assertFalse(sent.has("sms_code"));
        String code = server.store.sentCode("13900000009");
        // Chooses a code that surely differs from the sent one: 000000, or 111111 when 000000 is
        // the sent code.
        String wrong = code.equals("000000") ? "111111" : "000000";

        // The wrong code is refused, and the failed login right after shows that no account was
        // created.
        assertEquals(0, account("register", "13900000009", "secret1", smsToken, wrong).getInt("status"));
        assertEquals(0, login("13900000009", "secret1").getInt("status"));

        JSONObject registered = account("register", "13900000009", "secret1", smsToken, code);
        // Success comes back as status 1 with its message in the url field, not in msg.
        assertEquals(1, registered.getInt("status"));
        assertEquals("注册成功", registered.getString("url"));
        // The code is used up.
        assertEquals(0, account("register", "13900000009", "secret1", smsToken, code).getInt("status"));

        JSONObject data = login("13900000009", "secret1").getJSONObject("data");
        String token = data.getString("token");
        assertTrue(token.length() > 0);
        // The token must map back to the same stored user that the phone finds, which ties login's
        // token to the account just registered.
        assertEquals(server.store.userByPhone("13900000009"), server.store.userByToken(token));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAPasswordChangeTakesTheNewOne() throws Exception {
        // A known phone with a wrong password and an unknown phone give different messages, so the
        // test tells the two cases apart by msg.
        assertEquals("信息填写有误,请检查后重试", login("13800000001", "wrong1").getString("msg"));
        assertEquals("帐号不存在或被禁用", login("13700000000", "123456").getString("msg"));

        JSONObject sent = reply(OkGo.get(AUTH + "code?phone=13800000001")).getJSONObject("data");
        // change-password takes the same fields as register and needs a code sent to that phone
        // first.
        JSONObject changed = account("change-password", "13800000001", "newpass",
                sent.getString("sms_token"), server.store.sentCode("13800000001"));
        assertEquals("修改成功", changed.getString("url"));
        // After the change the old password fails and the new one logs in.
        assertEquals(0, login("13800000001", "123456").getInt("status"));
        assertEquals(1, login("13800000001", "newpass").getInt("status"));
    }
}
