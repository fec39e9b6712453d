/*
 * Replacement backend (stubs/server): the caller's line and goods orders: lists by pay status
 * (1 pending payment, 2 reserved, 3 finished), confirm finished, delete, and the order comment.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MyOrderApi {
    /** type 0 line orders, 1 goods and hotel orders. */
    static final String[] ORDERS = {"line_orders", "product_orders"};

    static void register(StubServer s) {
        s.api("GET", "user/line-orders", c -> list(c, 0));
        s.api("GET", "user/product-orders", c -> list(c, 1));
        s.api("POST", "user/delete-order", MyOrderApi::delete);
        s.api("POST", "user/sure-finish", MyOrderApi::finish);
        s.api("POST", "user/order-comment", MyOrderApi::comment);
    }

    /** The caller's orders of one pay status, newest first, with what the lists and details show. */
    static Reply list(Call c, int type) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String status = c.param("pay_status", "1");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : c.store.where(ORDERS[type], "user_id", user.get("id").getAsInt())) {
            if (order.get("pay_status").getAsString().equals(status)) {
                list.add(type == 0 ? lineView(c.store, order) : productView(c.store, order));
            }
        }
        list.sort(Comparator.comparingInt((JsonObject o) -> o.get("id").getAsInt()).reversed());
        return Reply.ok(Store.page(list, c.page(), HomeApi.PAGE_SIZE));
    }

    static JsonObject lineView(Store store, JsonObject order) {
        JsonObject o = common(store, order, 0);
        JsonObject line = store.byId("lines", order.get("line_id").getAsInt());
        JsonObject period = order.has("date_id") ? store.byId("line_periods", order.get("date_id").getAsInt()) : null;
        JsonObject span = new JsonObject();
        if (line != null) {
            o.add("title", line.get("title"));
            o.add("img", line.get("img"));
        }
        span.add("start_at", period == null ? null : period.get("travel_at"));
        span.add("end_at", period == null ? null : period.get("travel_at"));
        o.add("line", span);
        return o;
    }

    static JsonObject productView(Store store, JsonObject order) {
        JsonObject o = common(store, order, 1);
        JsonObject product = store.byId("products", order.get("product_id").getAsInt());
        JsonObject p = new JsonObject();
        p.add("id", order.get("product_id"));
        if (product != null) {
            o.add("title", product.get("title"));
            o.add("img", product.get("img"));
            p.add("img", product.get("img"));
            p.add("address", product.get("address"));
        }
        o.add("product", p);
        if (!o.has("express_status")) {
            o.addProperty("express_status", 0);
        }
        return o;
    }

    /** Fields both kinds share: the order's own, its comment count and the pay data to pay again. */
    private static JsonObject common(Store store, JsonObject order, int type) {
        JsonObject o = order.deepCopy();
        o.addProperty("comments_count", comments(store, order, type).size());
        if (!o.has("apply_user_info")) {
            o.add("apply_user_info", new JsonArray());
        }
        if (!o.has("per_order") || o.get("per_order").isJsonNull()) {
            JsonObject pay = new JsonObject();
            pay.addProperty("prepay_id", "wx" + order.get("order_no").getAsString());
            pay.addProperty("nonce_str", Store.randomHex(8));
            pay.addProperty("sign", "");
            o.add("per_order", pay);
        }
        return o;
    }

    /** The order comments (type "6") on this order of this kind. */
    static List<JsonObject> comments(Store store, JsonObject order, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : store.where("comments", "article_id", order.get("id").getAsInt())) {
            if (row.get("type").getAsString().equals("6") && row.get("order_type").getAsInt() == type) {
                list.add(row);
            }
        }
        return list;
    }

    /** The caller's order named by the form's type (0 line, 1 goods) and id, or null. */
    private static JsonObject mine(Call c, JsonObject user) {
        int type = c.intParam("type", -1);
        if (user == null || type < 0 || type > 1) {
            return null;
        }
        JsonObject order = c.store.byId(ORDERS[type], c.intParam("id", 0));
        return order != null && order.get("user_id").getAsInt() == user.get("id").getAsInt() ? order : null;
    }

    /** A pending or finished order can go; a reserved one is still under way. */
    static Reply delete(Call c) {
        JsonObject order = mine(c, c.user());
        if (order == null) {
            return Reply.error("订单不存在");
        }
        if (order.get("pay_status").getAsString().equals("2")) {
            return Reply.error("订单进行中，不能删除");
        }
        c.store.table(ORDERS[c.intParam("type", 0)]).remove(order);
        return Reply.ok(new JsonArray(), "删除成功");
    }

    /** A reserved order becomes finished. */
    static Reply finish(Call c) {
        JsonObject order = mine(c, c.user());
        if (order == null || !order.get("pay_status").getAsString().equals("2")) {
            return Reply.error(order == null ? "订单不存在" : "订单状态不对");
        }
        order.addProperty("pay_status", "3");
        order.addProperty("updated_at", Store.now());
        return Reply.ok(new JsonArray(), "确认成功");
    }

    /** One comment with a score 1-5 on a finished order of the caller's. */
    static Reply comment(Call c) {
        JsonObject user = c.user();
        JsonObject order = mine(c, user);
        int type = c.intParam("type", 0);
        int score = c.intParam("score", 0);
        String content = c.param("content", "").trim();
        if (order == null || !order.get("pay_status").getAsString().equals("3")) {
            return Reply.error(order == null ? "订单不存在" : "订单未完成，不能评价");
        }
        if (!comments(c.store, order, type).isEmpty()) {
            return Reply.error("已经评价过了");
        }
        if (content.isEmpty() || score < 1 || score > 5) {
            return Reply.error(content.isEmpty() ? "请输入内容" : "请选择评分");
        }
        JsonObject row = new JsonObject();
        row.addProperty("type", "6");
        row.add("article_id", order.get("id"));
        row.addProperty("order_type", type);
        row.add("user_id", user.get("id"));
        row.addProperty("p_user_id", 0);
        row.addProperty("pid", type == 1 ? order.get("product_id").getAsInt() : 0);
        row.addProperty("score", score);
        row.addProperty("content", content);
        row.addProperty("created_at", Store.now());
        return Reply.ok(c.store.insert("comments", row), "评价成功");
    }
}
