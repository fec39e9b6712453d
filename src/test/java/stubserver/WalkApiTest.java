/*
 * Robolectric tests of walk sign-ups, refunds and deletes, sent through OkGo as the app sends them
 * to a StubServer started by Harness. setUp logs in over the API and keeps the token for the token
 * header of each later request. reply blocks on an OkGo request until onSuccess hands over the
 * body, then parses it as JSON. The refund test inserts a refund row straight into the store, then
 * drives the endpoints against that row and an existing paid refund.
 */
package stubserver;

import static com.melmenia.xmly.Harness.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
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

/** The server's walk rules: places, amounts, refunds and deletes, asked as the app asks. */
@RunWith(RobolectricTestRunner.class)
public class WalkApiTest {
    private static final String API = "http://api.example/index.php/api/";
    private static final String ID = "11010519491231002X";
    private StubServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        token = reply(OkGo.post(API + "auth/login").params("phone", "13800000001").params("password", "123456"))
                .getJSONObject("data").getString("token");
    }

    @After
    public void tearDown() {
        server.stop();
        // A system property belongs to the whole process, so clearing it keeps the next test from
        // inheriting this test's setting.
        System.clearProperty(OkGo.SERVER_PROPERTY);
    }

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
     * copies is sent as given, apart from the users string, so a test can make the two disagree.
     */
    private JSONObject apply(int mateId, int copies, String users) throws Exception {
        return reply(OkGo.post(API + "mate/apply").headers("token", token).params("mate_id", "" + mateId)
                .params("copies", "" + copies).params("pay_type", "1").params("user", users));
    }

    @Test
    public void joiningTakesOnlyThePlacesLeftAndTheWalksOwnPrice() throws Exception {
        // Two registrants joined by #, each with four ^-separated fields whose last one is empty.
        String two = "甲^13800000011^" + ID + "^#乙^13800000012^" + ID + "^";
        // One copy with two registrants is refused as a wrong count, a registrant without a phone
        // is refused as incomplete, and walk 2 is refused because the caller started it.
        assertEquals("报名人数有误", apply(3, 1, two).getString("msg"));
        assertEquals("报名人信息不全", apply(3, 1, "甲^^" + ID + "^").getString("msg"));
        assertEquals("不能报名自己发起的结伴", apply(2, 2, two).getString("msg"));
        // walk 3: 1200 a person, 4 people, 1 place taken
        JSONObject order = apply(3, 2, two).getJSONObject("data").getJSONObject("order");
        // 2 places × 1200 = 2400, and the order is left unpaid (pay_status 1).
        assertEquals("2400", order.getString("real_price"));
        assertEquals("1", order.getString("pay_status"));
        // Walk 3 holds 4 people with 1 place taken, so the pair just accepted leaves 1 place and a
        // second pair is refused.
        assertEquals("名额不足，还剩1人", apply(3, 2, two).getString("msg"));
        // Starting a walk without a title is refused with a message that names the missing field.
        assertEquals("缺少 title", reply(OkGo.post(API + "mate").headers("token", token).params("desc", "d"))
                .getString("msg"));
    }

    @Test
    public void aRefundGivesBackOnlyAPaidOrderAndAnOrderWithARefundStays() throws Exception {
        // A refund with pay_status 0 for order 2. The test later calls it refund 2, so it relies
        // on the store giving this row id 2.
        JsonObject refund = new JsonObject();
        refund.addProperty("user_id", 1);
        refund.addProperty("order_id", 2);
        refund.addProperty("pay_status", "0");
        refund.addProperty("created_at", Store.now());
        server.store.insert("mate_refunds", refund);
        JSONObject unpaid = reply(OkGo.post(API + "mate/refund").headers("token", token).params("refund_id", "2"));
        // For an unpaid order, the refund reply carries its message inside data rather than in a
        // top-level msg.
        assertEquals("订单未支付，无款可退", unpaid.getJSONObject("data").getString("msg"));
        // An order that has a refund cannot be deleted, and neither can a refund that is still
        // pending.
        assertEquals("订单有退款，不能删除", reply(OkGo.delete(API + "user/mate-order").headers("token", token)
                .params("order_id", "2")).getString("msg"));
        assertEquals("退款处理中", reply(OkGo.delete(API + "user/mate-refund-order").headers("token", token)
                .params("refund_id", "2")).getString("msg"));

        // Refund 1 belongs to a paid order, so the first request succeeds and the repeat reports
        // it as already refunded. Mate order 1 ends with pay_status 3.
        JSONObject paid = reply(OkGo.post(API + "mate/refund").headers("token", token).params("refund_id", "1"));
        assertEquals("1", paid.getJSONObject("data").getString("is_success"));
        JSONObject again = reply(OkGo.post(API + "mate/refund").headers("token", token).params("refund_id", "1"));
        assertEquals("已退款", again.getJSONObject("data").getString("msg"));
        assertEquals("3", server.store.byId("mate_orders", 1).get("pay_status").getAsString());
    }
}
