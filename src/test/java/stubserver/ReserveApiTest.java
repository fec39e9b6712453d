/*
 * Plain JUnit tests of product and hotel ordering against a StubServer, with the user signed in
 * through the store so no login request is needed. post sends a form with that token. order adds a
 * pay type and one registrant, and returns either the refusal message or the real_price, so each
 * assertion compares one string. The calls run in sequence on one server, so a coupon spent by one
 * call is already spent for the next.
 */
package stubserver;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's rules for product and hotel orders. */
public class ReserveApiTest {
    private StubServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        token = server.store.signIn(server.store.userByPhone("13800000001"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject post(String path, String form) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + StubServer.API + path))
                .header("token", token).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        return new JSONObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    private String order(String form) throws Exception {
        // Every order goes out with pay_type 1 and one registrant in ^ form. A status of 0 means
        // refusal.
        JSONObject reply = post("reserve/product", form + "&pay_type=1&user=A^13800000001^^addr");
        return reply.getInt("status") == 0 ? reply.getString("msg")
                : reply.getJSONObject("data").getJSONObject("order").getString("real_price");
    }

    @Test
    public void ordersArePricedByTheServer() throws Exception {
        // the spec's price (1000克装 128) × copies, not the client's
        assertEquals("256", order("product_id=1&relation_id=2&copies=2&price=1"));
        // a spec of another product is not taken: the product's own price
        assertEquals("136", order("product_id=1&relation_id=7&copies=2"));
        // Zero copies are refused before any pricing happens.
        assertEquals("购买数量有误", order("product_id=1&copies=0"));
        // a goods coupon (满100减20) comes off once; a line coupon does not fit a goods order
        assertEquals("未达到优惠券的使用金额", order("product_id=1&copies=1&is_use_coupon=1&coupon_id=3"));
        assertEquals("优惠券不能用于此订单", order("product_id=1&relation_id=2&copies=2&is_use_coupon=1&coupon_id=1"));
        // 2 × 128 = 256, less the coupon's 20, gives 236. The identical order that follows finds
        // the coupon already spent.
        assertEquals("236", order("product_id=1&relation_id=2&copies=2&is_use_coupon=1&coupon_id=3"));
        assertEquals("优惠券已使用", order("product_id=1&relation_id=2&copies=2&is_use_coupon=1&coupon_id=3"));
        // hotel: room 家庭房 299 × 2 rooms × 3 nights
        assertEquals("1794", order("product_id=6&relation_id=8&copies=2&start_at=" + server.store.shifted("2027-03-01")
                + "&end_at=" + server.store.shifted("2027-03-04")));
        // A stay that starts and ends on the same day is zero nights and is refused.
        assertEquals("入住日期有误", order("product_id=6&relation_id=8&copies=1&start_at=" + server.store.shifted("2027-03-04")
                + "&end_at=" + server.store.shifted("2027-03-04")));
        // nothing to pay: no payment data
        JSONObject free = post("reserve/product", "product_id=5&copies=1&user=A^1^^a").getJSONObject("data");
        assertEquals("", free.getString("per_order"));
        // Five accepted orders: 256, 136, 236, 1794 and the free one. None of the refusals added a
        // row.
        assertEquals(5, server.store.rows("product_orders").size());
    }
}
