/* Replacement backend (stubs/server): coupons, the ones a user holds and those an order can take. */
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CouponApi {

    static void register(StubServer s) {
        s.api("GET", "line/coupon-list", CouponApi::usable);
        s.api("GET", "user/coupons", CouponApi::mine);
    }

    /** The user's coupons, newest first, with their kind and whether they are used. */
    static Reply mine(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        List<JsonObject> held = c.store.where("user_coupons", "user_id", user.get("id").getAsInt());
        held.sort(Comparator.comparingInt((JsonObject h) -> h.get("id").getAsInt()).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : held) {
            rows.add(view(c.store, h));
        }
        return Reply.ok(Store.page(rows, c.page(), HomeApi.PAGE_SIZE));
    }

    /** The user's coupons an order of this fee and kind (use_type 1 line, 2 goods) can take now. */
    static Reply usable(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        BigDecimal fee = amount(c.param("fee", "0"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : c.store.where("user_coupons", "user_id", user.get("id").getAsInt())) {
            if (unusable(c.store, h, c.param("use_type", "1"), fee) == null) {
                rows.add(view(c.store, h));
            }
        }
        return Reply.ok(rows);
    }

    /** Why the held coupon cannot go on an order of this kind and fee, or null when it can. */
    static String unusable(Store store, JsonObject held, String useType, BigDecimal fee) {
        JsonObject coupon = store.byId("coupons", held.get("coupon_id").getAsInt());
        String now = Store.now();
        if ("1".equals(held.get("is_used").getAsString())) {
            return "优惠券已使用";
        }
        if (coupon.get("is_limit_time").getAsInt() == 1 && (now.compareTo(coupon.get("start_at").getAsString()) < 0
                || now.compareTo(coupon.get("end_at").getAsString()) >= 0)) {
            return "优惠券不在有效期内";
        }
        String use = coupon.get("use_type").getAsString();
        if (!"0".equals(use) && !use.equals(useType)) {
            return "优惠券不能用于此订单";
        }
        if (!"0".equals(coupon.get("type").getAsString())
                && fee.compareTo(amount(coupon.get("total_fee").getAsString())) < 0) {
            return "未达到优惠券的使用金额";
        }
        return null;
    }

    /** What the coupon takes off an order of this fee: its face value, at most the fee. */
    static BigDecimal cut(Store store, JsonObject held, BigDecimal fee) {
        JsonObject coupon = store.byId("coupons", held.get("coupon_id").getAsInt());
        return amount(coupon.get("fee").getAsString()).min(fee);
    }

    /** A held coupon as the lists show it: its own id and state with its coupon's terms. */
    static JsonObject view(Store store, JsonObject held) {
        JsonObject o = store.byId("coupons", held.get("coupon_id").getAsInt()).deepCopy();
        JsonObject coupon = new JsonObject();
        coupon.add("title", o.remove("title"));
        o.add("coupon", coupon);
        o.add("id", held.get("id"));
        o.add("is_used", held.get("is_used"));
        return o;
    }

    static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** An amount as the app shows it: "1280", "1180.5". */
    static String text(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }
}
