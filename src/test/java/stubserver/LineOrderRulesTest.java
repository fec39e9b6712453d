package stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's line order and coupon rules: amounts, places, coupon states and refusals. */
public class LineOrderRulesTest {
    /**
     * One registrant in the form the order expects: four fields separated by ^, the third being
     * the id card that the store keeps as id_card. Several registrants are joined with #.
     */
    private static final String ZHANG = "张三^13800000009^110101900307451^无";
    private final HttpClient http = HttpClient.newHttpClient();
    private StubServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // token is still null at this point, so the login request goes out without a token header.
        token = call("POST", "auth/login", "phone=13800000001&password=123456")
                .getAsJsonObject("data").get("token").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject call(String method, String path, String form) throws Exception {
        // The form type header is set for every method, even GET, where the form travels in the
        // query instead.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(server.baseUrl() + StubServer.API + path
                + (method.equals("GET") ? "?" + form : ""))).header("Content-Type", "application/x-www-form-urlencoded");
        // token is null before login and after a test clears it. The header is then left off,
        // which lets the login check be tested.
        if (token != null) {
            b.header("token", token);
        }
        b.method(method, method.equals("GET") ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(form));
        return JsonParser.parseString(http.send(b.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    private JsonObject order(int dateId, int coupon, String... users) throws Exception {
        // is_use_coupon comes from coupon > 0, so passing 0 orders without a coupon. copies always
        // equals the number of registrants given. The joined list is URL-encoded because it holds
        // ^, # and non-ASCII text.
        return call("POST", "line", "line_id=1&date_id=" + dateId + "&is_use_coupon=" + (coupon > 0 ? 1 : 0)
                + "&coupon_id=" + coupon + "&copies=" + users.length + "&pay_type=1&user="
                + URLEncoder.encode(String.join("#", users), StandardCharsets.UTF_8));
    }

    private String usable(String fee, int useType) throws Exception {
        StringBuilder ids = new StringBuilder();
        // Ids are collected in the server's order and separated by spaces, so an expected string
        // such as "1 6" also checks the ordering.
        call("GET", "line/coupon-list", "fee=" + fee + "&use_type=" + useType).getAsJsonArray("data")
                .forEach(c -> ids.append(c.getAsJsonObject().get("id").getAsInt()).append(' '));
        return ids.toString().trim();
    }

    /**
     * Asserts that the reply is a refusal (status 0) before returning its message.
     */
    private String refusal(JsonObject reply) {
        assertEquals(0, reply.get("status").getAsInt());
        return reply.get("msg").getAsString();
    }

    @Test
    public void couponsOfferedAreTheUnusedUnexpiredOnesOfTheKindWhoseThresholdTheFeeMeets() throws Exception {
        // A fee of 1280 offers coupons 1 and 6, and 2560 adds coupon 2, so coupon 2's threshold
        // lies above 1280 and at most 2560. use_type 2 offers only coupon 3.
        assertEquals("1 6", usable("1280.0", 1));
        assertEquals("1 2 6", usable("2560.0", 1));
        assertEquals("3", usable("100.0", 2));
    }

    @Test
    public void orderAmountIsPriceTimesRegistrantsLessTheCouponAndHoldsPlacesUnpaid() throws Exception {
        String li = "李四^13800000008^110101900307452^无";
        // Two registrants less coupon 2 give 2260. With the single-person price of 1280 asserted
        // below, that is 2 × 1280 − 300.
        JsonObject data = order(3, 2, ZHANG, li).getAsJsonObject("data");
        assertEquals("2260", data.getAsJsonObject("order").get("real_price").getAsString());
        // A payable order comes back with per_order holding three entries.
        assertEquals(3, data.getAsJsonObject("per_order").size());
        JsonObject row = server.store.rows("line_orders").get(0);
        // pay_status 1 marks the order unpaid, and the period's locked_copies rises by the two
        // places it holds. Coupon 2 then drops out of the offer at 2560 and is refused a second
        // time.
        assertEquals("1", row.get("pay_status").getAsString());
        assertEquals("110101900307452", row.getAsJsonArray("apply_user_info").get(1).getAsJsonObject()
                .get("id_card").getAsString());
        assertEquals(2, server.store.byId("line_periods", 3).get("locked_copies").getAsInt());
        assertEquals("1 6", usable("2560.0", 1));
        assertEquals("优惠券已使用", refusal(order(3, 2, ZHANG, li)));

        assertEquals("1280", order(3, 0, ZHANG).getAsJsonObject("data").getAsJsonObject("order")
                .get("real_price").getAsString());
        // Coupon 6 brings the 1280 price down to 0. per_order is then an empty string, the third
        // order row (index 2) has pay_status 2, and the place counts in current_copies rather than
        // in locked_copies.
        data = order(3, 6, ZHANG).getAsJsonObject("data");
        assertEquals("0", data.getAsJsonObject("order").get("real_price").getAsString());
        assertEquals("", data.get("per_order").getAsString());
        assertEquals("2", server.store.rows("line_orders").get(2).get("pay_status").getAsString());
        assertEquals(1, server.store.byId("line_periods", 3).get("current_copies").getAsInt());
    }

    @Test
    public void ordersAreRefusedForBadCouponsPeriodsPlacesAndNames() throws Exception {
        // Each refusal names one rule: coupon 2 needs more than one person's fee, coupon 4 is out
        // of date, coupon 3 is of the other use type, coupon 7 does not exist, and date 5 has no
        // departure.
        assertEquals("未达到优惠券的使用金额", refusal(order(3, 2, ZHANG)));
        assertEquals("优惠券不在有效期内", refusal(order(3, 4, ZHANG)));
        assertEquals("优惠券不能用于此订单", refusal(order(3, 3, ZHANG)));
        assertEquals("优惠券不存在", refusal(order(3, 7, ZHANG)));
        assertEquals("该日期没有出团", refusal(order(5, 0, ZHANG)));
        // An empty name is refused even though the phone and id card are present.
        assertEquals("请填写报名人信息", refusal(order(3, 0, "^13800000009^110101900307451^")));
        // Setting current_copies to 20 directly in the store leaves too few places for one more
        // registrant.
        server.store.byId("line_periods", 3).addProperty("current_copies", 20);
        assertEquals("剩余名额不足", refusal(order(3, 0, ZHANG)));
        // Moving date 2's travel_at into the past makes that date unselectable.
        server.store.byId("line_periods", 2).addProperty("travel_at", "2020-01-01 00:00:00");
        assertEquals("请重新选择日期", refusal(order(2, 0, ZHANG)));
        token = null;
        assertEquals("请先登录", refusal(order(3, 0, ZHANG)));
        // None of the refusals, whatever the cause, wrote an order row.
        assertEquals(0, server.store.rows("line_orders").size());
    }
}
