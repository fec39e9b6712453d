/* Replacement backend (stubs/server): companion walks ("mate"), their orders and refunds. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class WalkApi {

    static void register(StubServer s) {
        s.api("GET", "mate", WalkApi::list);
        s.api("POST", "mate", WalkApi::publish);
        s.api("POST", "mate/apply", WalkApi::apply);
        s.api("POST", "mate/refund", WalkApi::refund);
        s.api("GET", "mate/(\\d+)", WalkApi::detail);
        s.api("GET", "user/mate-orders", WalkApi::orders);
        s.api("DELETE", "user/mate-order", WalkApi::deleteOrder);
        s.api("GET", "user/mate-refund-orders", WalkApi::refunds);
        s.api("DELETE", "user/mate-refund-order", WalkApi::deleteRefund);
    }

    /**
     * Walks that passed review, newest first, optionally of one scenic spot or one author; the
     * list comes in a paginator: data.data[].
     */
    static Reply list(Call c) {
        int scenicId = c.intParam("scenic_id", 0);
        int userId = c.intParam("user_id", 0);
        List<JsonObject> walks = new ArrayList<>();
        for (JsonObject mate : c.store.rows("mates")) {
            if ((userId != 0 ? mate.get("user_id").getAsInt() == userId : "1".equals(mate.get("is_audit").getAsString()))
                    && (scenicId == 0 || mate.get("scenic_id").getAsInt() == scenicId)) {
                walks.add(view(c.store, mate));
            }
        }
        walks.sort(Comparator.comparing((JsonObject m) -> m.get("created_at").getAsString()).reversed());
        JsonObject paginator = new JsonObject();
        paginator.addProperty("current_page", c.page());
        paginator.add("data", Store.page(walks, c.page(), HomeApi.PAGE_SIZE));
        return Reply.ok(paginator);
    }

    static Reply detail(Call c) {
        JsonObject mate = c.store.byId("mates", Integer.parseInt(c.pathParam(1)));
        return mate == null ? Reply.error("结伴不存在") : Reply.ok(view(c.store, mate));
    }

    static JsonObject view(Store store, JsonObject mate) {
        JsonObject o = mate.deepCopy();
        o.add("user", store.userBrief(mate.get("user_id").getAsInt()));
        int refunds = 0;
        for (JsonObject order : store.where("mate_orders", "mate_id", mate.get("id").getAsInt())) {
            refunds += store.where("mate_refunds", "order_id", order.get("id").getAsInt()).size();
        }
        o.addProperty("refund_count", String.valueOf(refunds));
        return o;
    }

    /** A new walk of the caller; there is no reviewer here, so it passes review at once. */
    static Reply publish(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        for (String field : new String[]{"title", "desc", "img", "content", "address", "start_at", "end_at"}) {
            if (c.param(field, "").trim().isEmpty()) {
                return Reply.error("缺少 " + field);
            }
        }
        int ceiling = c.intParam("ceiling", 0);
        BigDecimal price = money(c.param("price"));
        if (ceiling < 1 || price == null || c.param("end_at").compareTo(c.param("start_at")) < 0) {
            return Reply.error("人数、费用或时间有误");
        }
        JsonObject mate = new JsonObject();
        mate.add("user_id", user.get("id"));
        mate.addProperty("scenic_id", c.intParam("scenic_id", 0));
        for (String field : new String[]{"title", "desc", "content", "img", "address", "start_at", "end_at"}) {
            mate.addProperty(field, c.param(field).trim());
        }
        mate.addProperty("price", price.toPlainString());
        mate.addProperty("ceiling", ceiling);
        mate.addProperty("created_at", Store.now());
        mate.addProperty("is_audit", "1");
        return Reply.ok(c.store.insert("mates", mate));
    }

    /**
     * Joins a walk for the applicants in user (name^phone^idcard^remark, joined by #): at most the
     * places left, not one's own walk, not once it has started. The amount is the walk's own price
     * times the applicants; the order waits for payment.
     */
    static Reply apply(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        JsonObject mate = c.store.byId("mates", c.intParam("mate_id", 0));
        if (mate == null || !"1".equals(mate.get("is_audit").getAsString())) {
            return Reply.error("结伴不存在");
        }
        if (mate.get("user_id").getAsInt() == user.get("id").getAsInt()) {
            return Reply.error("不能报名自己发起的结伴");
        }
        if (mate.get("start_at").getAsString().compareTo(Store.now()) < 0) {
            return Reply.error("活动已开始");
        }
        JsonArray people = new JsonArray();
        for (String entry : c.param("user", "").split("#")) {
            String[] f = (entry + "^^^^").split("\\^", -1);
            if (f[0].trim().isEmpty() || f[1].trim().isEmpty() || f[2].trim().isEmpty()) {
                return Reply.error("报名人信息不全");
            }
            JsonObject p = new JsonObject();
            p.addProperty("name", f[0].trim());
            p.addProperty("phone", f[1].trim());
            p.addProperty("id_card", f[2].trim());
            p.addProperty("remark", f[3].trim());
            people.add(p);
        }
        if (c.intParam("copies", 0) != people.size()) {
            return Reply.error("报名人数有误");
        }
        int taken = 0;
        for (JsonObject o : c.store.where("mate_orders", "mate_id", mate.get("id").getAsInt())) {
            taken += o.get("copies").getAsInt();
        }
        if (taken + people.size() > mate.get("ceiling").getAsInt()) {
            return Reply.error("名额不足，还剩" + (mate.get("ceiling").getAsInt() - taken) + "人");
        }
        BigDecimal price = money(mate.get("price").getAsString());
        JsonObject order = new JsonObject();
        order.add("user_id", user.get("id"));
        order.add("mate_id", mate.get("id"));
        order.addProperty("order_no", "M" + System.currentTimeMillis() + Store.randomHex(2));
        order.addProperty("copies", people.size());
        order.add("apply_user_info", people);
        order.addProperty("price", price.toPlainString());
        order.addProperty("real_price", price.multiply(BigDecimal.valueOf(people.size())).toPlainString());
        order.addProperty("pay_type", c.param("pay_type", "1"));
        order.addProperty("pay_status", "1");
        order.addProperty("is_sure", "0");
        order.addProperty("created_at", Store.now());
        order.addProperty("updated_at", Store.now());
        c.store.insert("mate_orders", order);
        // nothing pays here: the pay request carries no prepay id the pay SDK would take
        JsonObject perOrder = new JsonObject();
        perOrder.addProperty("prepay_id", "");
        perOrder.addProperty("nonce_str", Store.randomHex(8));
        perOrder.addProperty("sign", "");
        JsonObject data = new JsonObject();
        data.add("per_order", perOrder);
        data.add("order", order);
        return Reply.ok(data);
    }

    /** The walks the caller joined, newest first. */
    static Reply orders(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : Store.newestFirst(c.store.where("mate_orders", "user_id", user.get("id").getAsInt()))) {
            JsonObject o = order.deepCopy();
            o.addProperty("refund_count", String.valueOf(c.store.where("mate_refunds", "order_id",
                    order.get("id").getAsInt()).size()));
            o.add("mate", view(c.store, c.store.byId("mates", order.get("mate_id").getAsInt())));
            rows.add(o);
        }
        return Reply.ok(Store.page(rows, c.page(), HomeApi.PAGE_SIZE));
    }

    /** Deletes one of the caller's orders that has no refund. */
    static Reply deleteOrder(Call c) {
        JsonObject order = own(c, "mate_orders", c.intParam("order_id", 0));
        if (order == null) {
            return Reply.error("订单不存在");
        }
        if (!c.store.where("mate_refunds", "order_id", order.get("id").getAsInt()).isEmpty()) {
            return Reply.error("订单有退款，不能删除");
        }
        c.store.table("mate_orders").remove(order);
        return Reply.ok(new JsonArray(), "删除成功");
    }

    /** The caller's refunds, newest first, each with its order and walk. */
    static Reply refunds(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject refund : Store.newestFirst(c.store.where("mate_refunds", "user_id", user.get("id").getAsInt()))) {
            JsonObject r = refund.deepCopy();
            JsonObject order = c.store.byId("mate_orders", refund.get("order_id").getAsInt()).deepCopy();
            order.add("mate", view(c.store, c.store.byId("mates", order.get("mate_id").getAsInt())));
            r.add("order", order);
            rows.add(r);
        }
        return Reply.ok(Store.page(rows, c.page(), HomeApi.PAGE_SIZE));
    }

    /**
     * Tries a failed refund again; refund_id is the order's id. Only a paid order has money to
     * give back: then the refund is done and the order marked refunded.
     */
    static Reply refund(Call c) {
        JsonObject order = own(c, "mate_orders", c.intParam("refund_id", 0));
        List<JsonObject> refunds = order == null ? new ArrayList<>()
                : c.store.where("mate_refunds", "order_id", order.get("id").getAsInt());
        if (refunds.isEmpty()) {
            return Reply.error("退款记录不存在");
        }
        JsonObject refund = refunds.get(0);
        JsonObject data = new JsonObject();
        if ("1".equals(refund.get("pay_status").getAsString())) {
            data.addProperty("is_success", "0");
            data.addProperty("msg", "已退款");
        } else if (!"2".equals(order.get("pay_status").getAsString())) {
            data.addProperty("is_success", "0");
            data.addProperty("msg", "订单未支付，无款可退");
        } else {
            refund.addProperty("pay_status", "1");
            refund.addProperty("updated_at", Store.now());
            order.addProperty("pay_status", "3");
            order.addProperty("updated_at", Store.now());
            data.addProperty("is_success", "1");
            data.addProperty("msg", "退款成功");
        }
        return Reply.ok(data);
    }

    /** Deletes one of the caller's refund records once the refund is done. */
    static Reply deleteRefund(Call c) {
        JsonObject refund = own(c, "mate_refunds", c.intParam("refund_id", 0));
        if (refund == null) {
            return Reply.error("退款记录不存在");
        }
        if (!"1".equals(refund.get("pay_status").getAsString())) {
            return Reply.error("退款处理中");
        }
        c.store.table("mate_refunds").remove(refund);
        return Reply.ok(new JsonArray(), "删除成功");
    }

    /** The caller's row of the table, or null. */
    private static JsonObject own(Call c, String table, int id) {
        JsonObject user = c.user();
        JsonObject row = c.store.byId(table, id);
        return user == null || row == null || row.get("user_id").getAsInt() != user.get("id").getAsInt() ? null : row;
    }


    /** A non-negative amount with at most two decimals, or null. */
    static BigDecimal money(String s) {
        try {
            BigDecimal v = new BigDecimal(s.trim());
            return v.signum() < 0 || v.scale() > 2 ? null : v;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
