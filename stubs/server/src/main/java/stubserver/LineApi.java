/*
 * Replacement backend (stubs/server): group-tour lines, their periods, collect, the line page and
 * line orders (amounts from the server's own prices, less a coupon; payment stays pending).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LineApi {

    static void register(StubServer s) {
        s.api("GET", "line", LineApi::list);
        s.api("GET", "line/scenic-list", LineApi::scenicList);
        s.api("GET", "line/periods-list", LineApi::periods);
        s.api("GET", "line/change-collect", LineApi::changeCollect);
        s.api("GET", "line/(\\d+)", LineApi::detail);
        s.api("POST", "line", LineApi::order);
        s.route("GET", "/home/line/line_detail", LineApi::page);
    }

    /**
     * Lines of a city, optionally through one scenic spot (scenic_id) and of one kind (cate_id);
     * sort_type 1 as listed, 2 price up, 3 price down, 4 newest first.
     */
    static Reply list(Call c) {
        int cityId = c.intParam("city_id", 0);
        int scenicId = c.intParam("scenic_id", 0);
        int cateId = c.intParam("cate_id", 0);
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject line : c.store.rows("lines")) {
            if ((cityId == 0 || line.get("city_id").getAsInt() == cityId)
                    && (scenicId == 0 || line.getAsJsonArray("scenic_ids").contains(new JsonPrimitive(scenicId)))
                    && (cateId == 0 || line.get("cate_id").getAsInt() == cateId)) {
                lines.add(view(c.store, line));
            }
        }
        Comparator<JsonObject> order;
        switch (c.intParam("sort_type", 1)) {
            case 2:
                order = Comparator.comparingDouble(l -> l.get("price").getAsDouble());
                break;
            case 3:
                order = Comparator.comparingDouble((JsonObject l) -> l.get("price").getAsDouble()).reversed();
                break;
            case 4:
                order = Comparator.comparingInt((JsonObject l) -> l.get("id").getAsInt()).reversed();
                break;
            default:
                order = Comparator.comparingInt(l -> l.get("id").getAsInt());
        }
        lines.sort(order);
        return Reply.ok(Store.page(lines, c.page(), HomeApi.PAGE_SIZE));
    }

    /** A line as the lists show it: its tag, its city, and its periods' count and span. */
    static JsonObject view(Store store, JsonObject line) {
        JsonObject o = line.deepCopy();
        o.remove("scenic_ids");
        JsonObject tag = new JsonObject();
        tag.add("name", store.byId("line_tags", line.get("tag_id").getAsInt()).get("name"));
        o.add("tag", tag);
        JsonObject city = new JsonObject();
        city.add("name", store.byId("cities", line.get("city_id").getAsInt()).get("name"));
        o.add("city", city);
        List<JsonObject> periods = store.where("line_periods", "line_id", line.get("id").getAsInt());
        periods.sort(Comparator.comparing(p -> p.get("travel_at").getAsString()));
        o.addProperty("total_periods", periods.size());
        o.add("start_at", periods.isEmpty() ? null : periods.get(0).get("travel_at"));
        o.add("end_at", periods.isEmpty() ? null : periods.get(periods.size() - 1).get("travel_at"));
        return o;
    }
    /** The cities that have lines, each with the scenic spots its lines pass (Act_Search). */
    static Reply scenicList(Call c) {
        JsonArray cities = new JsonArray();
        for (JsonObject city : c.store.rows("cities")) {
            JsonArray spots = new JsonArray();
            for (JsonObject spot : c.store.where("scenic_spots", "city_id", city.get("id").getAsInt())) {
                boolean onALine = false;
                for (JsonObject line : c.store.where("lines", "city_id", city.get("id").getAsInt())) {
                    onALine |= line.getAsJsonArray("scenic_ids").contains(spot.get("id"));
                }
                if (onALine) {
                    JsonObject o = new JsonObject();
                    o.add("id", spot.get("id"));
                    o.add("title", spot.get("title"));
                    spots.add(o);
                }
            }
            if (spots.size() > 0) {
                JsonObject o = new JsonObject();
                o.add("id", city.get("id"));
                o.add("name", city.get("name"));
                o.add("scenic", spots);
                cities.add(o);
            }
        }
        return Reply.ok(cities);
    }

    /** A line's periods by date, with the places taken (current_copies) and held by unpaid orders. */
    static Reply periods(Call c) {
        List<JsonObject> periods = c.store.where("line_periods", "line_id", c.intParam("id", 0));
        periods.sort(Comparator.comparing(p -> p.get("travel_at").getAsString()));
        return Reply.ok(periods);
    }

    /** Collects the line for the caller, or takes the collect away. */
    static Reply changeCollect(Call c) {
        JsonObject user = c.user();
        JsonObject line = c.store.byId("lines", c.intParam("id", 0));
        if (user == null || line == null) {
            return Reply.error(user == null ? "请先登录" : "线路不存在");
        }
        boolean on = c.store.toggle("collects", user.get("id").getAsInt(), "1", line.get("id").getAsInt());
        return Reply.ok(new JsonArray(), on ? "收藏成功" : "已取消收藏");
    }

    /** A line with collects: the caller's collect of it, if any. */
    static Reply detail(Call c) {
        JsonObject line = c.store.byId("lines", Integer.parseInt(c.pathParam(1)));
        if (line == null) {
            return Reply.error("线路不存在");
        }
        JsonObject o = view(c.store, line);
        JsonArray collects = new JsonArray();
        JsonObject user = c.user();
        JsonObject mark = user == null ? null : c.store.mark("collects", user.get("id").getAsInt(), "1",
                line.get("id").getAsInt());
        if (mark != null) {
            collects.add(mark);
        }
        o.add("collects", collects);
        return Reply.ok(o);
    }

    /**
     * Places a line order: price × applicants (user: name^phone^idcard^remark joined by #) less the
     * coupon, for a period to come with places left. Places are held until payment, which never
     * comes here (pay_status 1); an order with nothing to pay is reserved at once (pay_status 2).
     */
    static Reply order(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        JsonObject line = c.store.byId("lines", c.intParam("line_id", 0));
        JsonObject period = c.store.byId("line_periods", c.intParam("date_id", 0));
        if (line == null || period == null || period.get("line_id").getAsInt() != line.get("id").getAsInt()) {
            return Reply.error("该日期没有出团");
        }
        if (period.get("travel_at").getAsString().compareTo(Store.now().substring(0, 10)) < 0) {
            return Reply.error("请重新选择日期");
        }
        JsonArray applicants = new JsonArray();
        for (String entry : c.param("user", "").split("#")) {
            String[] f = (entry + "^^^^").split("\\^", -1);
            if (f[0].trim().isEmpty()) {
                return Reply.error("请填写报名人信息");
            }
            JsonObject a = new JsonObject();
            a.addProperty("name", f[0]);
            a.addProperty("phone", f[1]);
            a.addProperty("id_card", f[2]);
            a.addProperty("remark", f[3].isEmpty() ? "无" : f[3]);
            applicants.add(a);
        }
        int copies = applicants.size();
        int left = line.get("total_copies").getAsInt() - period.get("current_copies").getAsInt()
                - period.get("locked_copies").getAsInt();
        if (copies > left) {
            return Reply.error("剩余名额不足");
        }
        BigDecimal price = CouponApi.amount(line.get("price").getAsString());
        BigDecimal total = price.multiply(BigDecimal.valueOf(copies));
        BigDecimal cut = BigDecimal.ZERO;
        JsonObject held = null;
        if ("1".equals(c.param("is_use_coupon"))) {
            held = c.store.byId("user_coupons", c.intParam("coupon_id", 0));
            if (held == null || held.get("user_id").getAsInt() != user.get("id").getAsInt()) {
                return Reply.error("优惠券不存在");
            }
            String why = CouponApi.unusable(c.store, held, "1", total);
            if (why != null) {
                return Reply.error(why);
            }
            cut = CouponApi.cut(c.store, held, total);
            held.addProperty("is_used", "1");
        }
        BigDecimal real = total.subtract(cut);
        boolean free = real.signum() == 0;
        String field = free ? "current_copies" : "locked_copies";
        period.addProperty(field, period.get(field).getAsInt() + copies);

        JsonObject o = new JsonObject();
        o.addProperty("user_id", user.get("id").getAsInt());
        o.addProperty("order_no", "L" + Store.now().replaceAll("\\D", "") + Store.randomHex(2));
        o.add("line_id", line.get("id"));
        o.add("date_id", period.get("id"));
        o.add("title", line.get("title"));
        o.add("img", line.get("img"));
        o.addProperty("copies", copies);
        o.addProperty("price", CouponApi.text(price));
        o.addProperty("total_price", CouponApi.text(total));
        o.addProperty("coupon_id", held == null ? 0 : held.get("id").getAsInt());
        o.addProperty("coupon_fee", CouponApi.text(cut));
        o.addProperty("real_price", CouponApi.text(real));
        o.addProperty("pay_type", c.param("pay_type", "1"));
        o.addProperty("pay_status", free ? "2" : "1");
        o.add("apply_user_info", applicants);
        JsonObject perOrder = new JsonObject();
        if (!free) {
            // The prepay_id, nonce_str and sign are random hex made here. No payment service
            // issues them and no signature over the order is computed, so a client that passes
            // them on to a real payment step cannot complete payment with them.
            perOrder.addProperty("prepay_id", "wx" + Store.randomHex(12));
            perOrder.addProperty("nonce_str", Store.randomHex(8));
            perOrder.addProperty("sign", Store.randomHex(16));
        }
        o.add("per_order", perOrder);
        o.addProperty("created_at", Store.now());
        o.addProperty("updated_at", Store.now());
        c.store.insert("line_orders", o);

        JsonObject data = new JsonObject();
        data.add("per_order", free ? new JsonPrimitive("") : perOrder);
        JsonObject order = new JsonObject();
        order.add("order_no", o.get("order_no"));
        order.add("real_price", o.get("real_price"));
        data.add("order", order);
        return Reply.ok(data);
    }

    /** The line page the detail screen shows: its text, price and periods. */
    static Reply page(Call c) {
        JsonObject line = c.store.byId("lines", c.intParam("id", 0));
        if (line == null) {
            return Reply.html("<html><body><p>线路不存在</p></body></html>");
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(line.get("title").getAsString())).append("</title></head><body><h2>")
                .append(esc(line.get("title").getAsString())).append("</h2><img src=\"")
                .append(esc(line.get("img").getAsString())).append("\"><p>")
                .append(esc(line.get("desc").getAsString())).append("</p><p>￥")
                .append(esc(line.get("price").getAsString())).append("/人 · ")
                .append(line.get("days").getAsInt()).append("天</p><ul>");
        List<JsonObject> periods = c.store.where("line_periods", "line_id", line.get("id").getAsInt());
        periods.sort(Comparator.comparing(p -> p.get("travel_at").getAsString()));
        for (JsonObject p : periods) {
            html.append("<li>").append(p.get("travel_at").getAsString(), 0, 10).append("</li>");
        }
        return Reply.html(html.append("</ul></body></html>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
