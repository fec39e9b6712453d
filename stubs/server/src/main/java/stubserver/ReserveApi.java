/*
 * Replacement backend (stubs/server): the book side: local products and hotels, merchants, their
 * orders (product_orders, type 1 goods / 2 hotel), commodity collect, merchant want-to-go, the
 * tools of the book screen, and the H5 pages under /home/reserve/... that the detail screens load.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ReserveApi {

    static void register(StubServer s) {
        s.api("GET", "reserve/product-categories", c -> Reply.ok(c.store.table("product_categories")));
        s.api("GET", "reserve/product", ReserveApi::products);
        s.api("GET", "reserve/product/(\\d+)", ReserveApi::product);
        s.api("GET", "reserve/product-change-collect", ReserveApi::collect);
        s.api("POST", "reserve/product", ReserveApi::order);
        s.api("GET", "reserve/business-categories", c -> Reply.ok(c.store.table("business_categories")));
        s.api("GET", "reserve/business", ReserveApi::businesses);
        s.api("GET", "reserve/business/(\\d+)", ReserveApi::business);
        s.api("POST", "reserve/business-change-want", ReserveApi::want);
        s.api("GET", "user/tool", ReserveApi::tools);
        s.route("GET", "/home/reserve/goods-detail", ReserveApi::goodsPage);
        s.route("GET", "/home/reserve/stay", ReserveApi::stayPage);
        s.route("GET", "/home/reserve/hotel-detail", ReserveApi::businessPage);
        s.route("GET", "/home/reserve/tool", ReserveApi::toolPage);
    }

    /** A positive int parameter, or 0 when it is missing, "null" or -1. */
    private static int id(Call c, String name) {
        return Math.max(0, c.intParam(name, 0));
    }

    private static double num(JsonObject row, String field) {
        return Double.parseDouble(row.get(field).getAsString());
    }

    /**
     * Products by page: cate_id 1 the hotels, 2 the goods, else a category; keyword in the title;
     * a price band min_price..max_price (max 0 = any); sort_type 2 best-selling, 3 price up,
     * 4 price down, else as listed.
     */
    static Reply products(Call c) {
        int cate = id(c, "cate_id");
        String keyword = c.param("keyword", "").trim();
        int min = c.intParam("min_price", 0);
        int max = c.intParam("max_price", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : c.store.rows("products")) {
            int type = p.get("type").getAsInt();
            double price = num(p, "price");
            if ((cate == 0 || (cate == 1 ? type == 2 : cate == 2 ? type == 1 : p.get("cate_id").getAsInt() == cate))
                    && p.get("title").getAsString().contains(keyword)
                    && (max <= 0 || (price >= min && price <= max))) {
                rows.add(p);
            }
        }
        Comparator<JsonObject> order;
        switch (c.intParam("sort_type", 0)) {
            case 2:
                order = Comparator.comparingInt((JsonObject p) -> p.get("sell_num").getAsInt()).reversed();
                break;
            case 3:
                order = Comparator.comparingDouble(p -> num(p, "price"));
                break;
            case 4:
                order = Comparator.comparingDouble((JsonObject p) -> num(p, "price")).reversed();
                break;
            default:
                order = Comparator.comparingInt(p -> p.get("id").getAsInt());
        }
        rows.sort(order);
        return Reply.ok(Store.page(rows, c.page(), HomeApi.PAGE_SIZE));
    }

    /** A product with its specs (rooms for a hotel) and the caller's collect mark in collects. */
    static Reply product(Call c) {
        JsonObject p = c.store.byId("products", Integer.parseInt(c.pathParam(1)));
        if (p == null) {
            return Reply.error("商品不存在");
        }
        JsonObject o = p.deepCopy();
        o.add("specs", specs(c.store, p));
        JsonArray collects = new JsonArray();
        JsonObject user = c.user();
        JsonObject mark = user == null ? null : c.store.mark("collects", user.get("id").getAsInt(), "4", p.get("id").getAsInt());
        if (mark != null) {
            collects.add(mark);
        }
        o.add("collects", collects);
        return Reply.ok(o);
    }

    private static JsonArray specs(Store store, JsonObject product) {
        JsonArray out = new JsonArray();
        store.where("product_specs", "product_id", product.get("id").getAsInt()).forEach(out::add);
        return out;
    }

    /** Collects the product, or takes the collect back. */
    static Reply collect(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        if (c.store.byId("products", id(c, "id")) == null) {
            return Reply.error("商品不存在");
        }
        boolean on = c.store.toggle("collects", user.get("id").getAsInt(), "4", id(c, "id"));
        return Reply.ok(new JsonArray(), on ? "收藏成功" : "取消收藏");
    }

    /**
     * A product order, unpaid: the amount is the server's price of the spec (relation_id, else the
     * product) × copies, × the nights from start_at to end_at for a hotel. With something to pay
     * the reply carries per_order for the pay SDK; with nothing to pay per_order is empty and the
     * order is reserved at once (pay_status 2), as a line order is.
     */
    static Reply order(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        JsonObject p = c.store.byId("products", id(c, "product_id"));
        if (p == null) {
            return Reply.error("商品不存在");
        }
        int copies = c.intParam("copies", 0);
        if (copies < 1) {
            return Reply.error("购买数量有误");
        }
        JsonObject spec = c.store.byId("product_specs", id(c, "relation_id"));
        if (spec != null && spec.get("product_id").getAsInt() != p.get("id").getAsInt()) {
            spec = null;
        }
        BigDecimal unit = new BigDecimal((spec != null ? spec : p).get("price").getAsString());
        boolean hotel = p.get("type").getAsInt() == 2;
        long nights = 1;
        if (hotel) {
            try {
                nights = ChronoUnit.DAYS.between(LocalDate.parse(c.param("start_at", "").substring(0, 10)),
                        LocalDate.parse(c.param("end_at", "").substring(0, 10)));
            } catch (RuntimeException e) {
                nights = 0;
            }
            if (nights < 1) {
                return Reply.error("入住日期有误");
            }
        }
        BigDecimal total = unit.multiply(BigDecimal.valueOf(copies * nights));
        BigDecimal real = total;
        if ("1".equals(c.param("is_use_coupon"))) {
            JsonObject held = c.store.byId("user_coupons", c.intParam("coupon_id", 0));
            String why = held == null || held.get("user_id").getAsInt() != user.get("id").getAsInt()
                    ? "优惠券不存在" : CouponApi.unusable(c.store, held, "2", total);
            if (why != null) {
                return Reply.error(why);
            }
            real = total.subtract(CouponApi.cut(c.store, held, total));
            held.addProperty("is_used", "1");
        }
        String[] who = (c.param("user", "") + "^^^").split("\\^", -1);
        JsonObject person = new JsonObject();
        person.addProperty("name", who[0]);
        person.addProperty("phone", who[1]);
        person.addProperty("address", who[3]);
        JsonArray people = new JsonArray();
        people.add(person);

        JsonObject row = new JsonObject();
        row.addProperty("user_id", user.get("id").getAsInt());
        row.addProperty("order_no", "P" + Store.now().replaceAll("\\D", "") + Store.randomHex(2));
        row.addProperty("type", hotel ? 2 : 1);
        row.add("product_id", p.get("id"));
        row.addProperty("relation_id", spec == null ? 0 : spec.get("id").getAsInt());
        row.add("title", p.get("title"));
        row.add("img", p.get("img"));
        row.addProperty("copies", copies);
        row.addProperty("price", unit.stripTrailingZeros().toPlainString());
        row.addProperty("total_price", total.stripTrailingZeros().toPlainString());
        row.addProperty("real_price", real.stripTrailingZeros().toPlainString());
        row.addProperty(hotel ? "unit_name" : "standard_name", spec == null ? "" : spec.get("name").getAsString());
        row.addProperty("start_at", hotel ? c.param("start_at") : "");
        row.addProperty("end_at", hotel ? c.param("end_at") : "");
        row.addProperty("remark", c.param("remark", "无"));
        row.add("apply_user_info", people);
        row.addProperty("pay_status", real.signum() > 0 ? "1" : "2");
        row.addProperty("express_status", "0");
        row.addProperty("created_at", Store.now());
        row.addProperty("updated_at", Store.now());
        JsonElement perOrder;
        if (real.signum() > 0) {
            JsonObject pay = new JsonObject();
            pay.addProperty("appid", "");
            pay.addProperty("mch_id", "");
            pay.addProperty("prepay_id", "wx" + Store.randomHex(12));
            pay.addProperty("nonce_str", Store.randomHex(8));
            pay.addProperty("sign", Store.randomHex(16));
            perOrder = pay;
        } else {
            perOrder = new com.google.gson.JsonPrimitive("");
        }
        row.add("per_order", perOrder);
        c.store.insert("product_orders", row);

        JsonObject order = new JsonObject();
        order.add("order_no", row.get("order_no"));
        order.add("real_price", row.get("real_price"));
        order.add("created_at", row.get("created_at"));
        JsonObject data = new JsonObject();
        data.add("per_order", perOrder);
        data.add("order", order);
        return Reply.ok(data);
    }

    /** How many users want to go to the merchant. */
    private static int wantCount(Store store, int id) {
        int n = 0;
        for (JsonObject w : store.rows("wants")) {
            if ("0".equals(w.get("type").getAsString()) && w.get("article_id").getAsInt() == id) {
                n++;
            }
        }
        return n;
    }

    /** Kilometres between two points, or -1 when one is unknown. */
    static double km(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1));
            double a2 = Math.toRadians(Double.parseDouble(lat2));
            double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
            return 12742 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A merchant as the lists show it: name also as title, and its want-to-go count. */
    static JsonObject view(Store store, JsonObject b) {
        JsonObject o = b.deepCopy();
        o.add("title", b.get("name"));
        o.addProperty("want_to_go_num", String.valueOf(wantCount(store, b.get("id").getAsInt())));
        return o;
    }

    /**
     * Merchants by page: of a category (cate_id), a province and city, a keyword in the name;
     * distance_num 1..4 keeps those within 1, 3, 5, 10 km of lat/lng; sort_type 2 most wanted,
     * 3 nearest, else as listed.
     */
    static Reply businesses(Call c) {
        int cate = id(c, "cate_id");
        int province = id(c, "province_id");
        int city = id(c, "city_id");
        String keyword = c.param("keyword", "").trim();
        int[] radius = {0, 1, 3, 5, 10};
        int distance = c.intParam("distance_num", 0);
        String lat = c.param("lat");
        String lng = c.param("lng");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : c.store.rows("businesses")) {
            double km = km(lat, lng, b.get("lat").getAsString(), b.get("lng").getAsString());
            if ((cate == 0 || b.get("cate_id").getAsInt() == cate)
                    && (province == 0 || b.get("province_id").getAsInt() == province)
                    && (city == 0 || b.get("city_id").getAsInt() == city)
                    && b.get("name").getAsString().contains(keyword)
                    && (distance < 1 || distance > 4 || km < 0 || km <= radius[distance])) {
                rows.add(view(c.store, b));
            }
        }
        int sort = c.intParam("sort_type", 0);
        if (sort == 2) {
            rows.sort(Comparator.comparingInt((JsonObject b) -> -b.get("want_to_go_num").getAsInt()));
        } else if (sort == 3) {
            rows.sort(Comparator.comparingDouble(b -> km(lat, lng, b.get("lat").getAsString(), b.get("lng").getAsString())));
        }
        return Reply.ok(Store.page(rows, c.page(), HomeApi.PAGE_SIZE));
    }

    /** A merchant; want_to_go_count "1" when the caller wants to go there. */
    static Reply business(Call c) {
        JsonObject b = c.store.byId("businesses", Integer.parseInt(c.pathParam(1)));
        if (b == null) {
            return Reply.error("商家不存在");
        }
        JsonObject o = view(c.store, b);
        JsonObject user = c.user();
        boolean wanted = user != null && c.store.mark("wants", user.get("id").getAsInt(), "0", b.get("id").getAsInt()) != null;
        o.addProperty("want_to_go_count", wanted ? "1" : "0");
        return Reply.ok(o);
    }

    /** Wants to go to the merchant, or takes it back. */
    static Reply want(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        if (c.store.byId("businesses", id(c, "id")) == null) {
            return Reply.error("商家不存在");
        }
        boolean on = c.store.toggle("wants", user.get("id").getAsInt(), "0", id(c, "id"));
        return Reply.ok(new JsonArray(), on ? "已想去" : "已取消");
    }

    /** The book screen's tools, each with the H5 page it opens. */
    static Reply tools(Call c) {
        JsonArray data = new JsonArray();
        for (JsonObject t : c.store.rows("tools")) {
            JsonObject o = new JsonObject();
            o.add("title", t.get("title"));
            o.add("img", t.get("img"));
            o.addProperty("url", "http://api.example/home/reserve/tool?id=" + t.get("id").getAsInt());
            data.add(o);
        }
        return Reply.ok(data);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(JsonObject row, String field) {
        return esc(row.get(field).getAsString());
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>");
    }

    private static Reply missing() {
        return page("不存在", "<p>内容不存在或已下架</p>");
    }

    /**
     * A product's page: one buy form a spec, which sends the app's buy link
     * http://www.shop-service.example/?price=..&product_id=<spec>&num=<count>.
     */
    static Reply goodsPage(Call c) {
        JsonObject p = c.store.byId("products", id(c, "id"));
        if (p == null) {
            return missing();
        }
        StringBuilder b = new StringBuilder();
        b.append("<img src=\"").append(text(p, "img")).append("\"><h1>").append(text(p, "title")).append("</h1><p>￥")
                .append(text(p, "price")).append(" · ").append(text(p, "sell_num")).append("人付款</p><p>")
                .append(text(p, "desc")).append("</p>");
        for (JsonElement e : specs(c.store, p)) {
            JsonObject s = e.getAsJsonObject();
            b.append("<form method=\"get\" action=\"http://www.shop-service.example/\">")
                    .append("<input type=\"hidden\" name=\"price\" value=\"").append(text(s, "price")).append("\">")
                    .append("<input type=\"hidden\" name=\"product_id\" value=\"").append(s.get("id").getAsInt()).append("\">")
                    .append(text(s, "name")).append(" ￥").append(text(s, "price"))
                    .append(" <input type=\"number\" name=\"num\" value=\"1\" min=\"1\"> <button>立即购买</button></form>");
        }
        return page(p.get("title").getAsString(), b.toString());
    }

    private static String contact(JsonObject row) {
        return "<p>" + text(row, "address") + " <a href=\"http://www.app-server.example/home?position\">导航</a></p>"
                + "<p><a href=\"http://www.app-server.example/home?tel\">电话 " + text(row, "tel") + "</a></p>";
    }

    /** A hotel's page: its rooms, each linking to the app's booking with room id, price and name. */
    static Reply stayPage(Call c) {
        JsonObject p = c.store.byId("products", id(c, "id"));
        if (p == null) {
            return missing();
        }
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(text(p, "title")).append("</h1><p>").append(text(p, "desc")).append("</p>").append(contact(p));
        for (JsonElement e : specs(c.store, p)) {
            JsonObject s = e.getAsJsonObject();
            b.append("<p>").append(text(s, "name")).append(" ￥").append(text(s, "price")).append("/晚 ")
                    .append("<a href=\"http://www.http//app-server.example/home?id=").append(s.get("id").getAsInt())
                    .append("&amp;product_id=").append(p.get("id").getAsInt())
                    .append("&amp;price=").append(text(s, "price")).append("&amp;ticket=0&amp;room_name=")
                    .append(URLEncoder.encode(s.get("name").getAsString(), StandardCharsets.UTF_8))
                    .append("\">预订</a></p>");
        }
        return page(p.get("title").getAsString(), b.toString());
    }

    /** A merchant's page. */
    static Reply businessPage(Call c) {
        JsonObject b = c.store.byId("businesses", id(c, "id"));
        if (b == null) {
            return missing();
        }
        return page(b.get("name").getAsString(), "<img src=\"" + text(b, "img") + "\"><h1>" + text(b, "name")
                + "</h1><p>" + text(b, "desc") + "</p><p>" + wantCount(c.store, b.get("id").getAsInt()) + "人想去</p>"
                + contact(b));
    }

    static Reply toolPage(Call c) {
        JsonObject t = c.store.byId("tools", id(c, "id"));
        if (t == null) {
            return missing();
        }
        return page(t.get("title").getAsString(), "<h1>" + text(t, "title") + "</h1><p>" + text(t, "content") + "</p>");
    }
}
