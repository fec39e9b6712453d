/* Replacement backend (stubs/server): the points mall: goods, their page, exchanges that take points. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class ScoreApi {

    static void register(StubServer s) {
        s.api("GET", "integral-shop", c -> Reply.ok(Store.page(c.store.rows("integral_goods"), c.page(),
                HomeApi.PAGE_SIZE)));
        s.api("GET", "integral-shop/(\\d+)", ScoreApi::goods);
        s.route("GET", "/home/user/integral-goodsDetails", ScoreApi::goodsPage);
        s.route("GET", "/home/user/banner", ScoreApi::bannerPage);
        s.api("POST", "user/integral-order", ScoreApi::exchange);
        s.api("GET", "user/integral-orders", ScoreApi::orders);
    }

    static Reply goods(Call c) {
        JsonObject goods = c.store.byId("integral_goods", Integer.parseInt(c.pathParam(1)));
        if (goods == null) {
            return Reply.error("商品不存在");
        }
        JsonObject o = goods.deepCopy();
        JsonArray images = new JsonArray();
        for (JsonElement img : goods.getAsJsonArray("images")) {
            JsonObject i = new JsonObject();
            i.add("img", img);
            images.add(i);
        }
        o.add("images", images);
        return Reply.ok(o);
    }

    static Reply goodsPage(Call c) {
        JsonObject goods = c.store.byId("integral_goods", c.intParam("id", 0));
        return Reply.html("<html><body>" + (goods == null ? "商品不存在"
                : "<h3>" + goods.get("title").getAsString() + "</h3>" + goods.get("content").getAsString())
                + "</body></html>");
    }

    static Reply bannerPage(Call c) {
        JsonObject banner = c.store.byId("banners", c.intParam("id", 0));
        return Reply.html("<html><body>" + (banner == null ? "" : banner.get("title").getAsString())
                + "</body></html>");
    }

    /** Exchanges one good for its price in points, sent to one of the caller's addresses. */
    static Reply exchange(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        int userId = user.get("id").getAsInt();
        JsonObject goods = c.store.byId("integral_goods", c.intParam("goods_id", 0));
        JsonObject delivery = c.store.byId("deliveries", c.intParam("delivery_id", 0));
        if (goods == null) {
            return Reply.error("商品不存在");
        }
        if (delivery == null || delivery.get("user_id").getAsInt() != userId) {
            return Reply.error("请选择收货地址");
        }
        int price = goods.get("price").getAsInt();
        int points = user.get("integral").getAsInt();
        if (points < price) {
            return Reply.error("积分不足，还差" + (price - points) + "积分");
        }
        user.addProperty("integral", points - price);
        JsonObject log = new JsonObject();
        log.addProperty("user_id", userId);
        log.addProperty("content", "兑换" + goods.get("title").getAsString());
        log.addProperty("type", "-");
        log.addProperty("num", price);
        log.addProperty("created_at", Store.now());
        c.store.insert("integral_logs", log);

        JsonObject order = new JsonObject();
        order.addProperty("user_id", userId);
        order.add("goods_id", goods.get("id"));
        order.add("goods_title", goods.get("title"));
        order.addProperty("goods_img", goods.getAsJsonArray("images").get(0).getAsString());
        order.addProperty("fee", price);
        order.addProperty("status", 2); // not shipped yet
        order.add("is_pinkage", goods.get("is_pinkage"));
        order.add("express_fee", goods.get("express_fee"));
        order.addProperty("express_company", "");
        order.addProperty("express_num", "");
        order.addProperty("address", delivery.get("name").getAsString() + " " + delivery.get("phone").getAsString()
                + " " + delivery.get("address").getAsString());
        order.addProperty("created_at", Store.now());
        c.store.insert("integral_orders", order);
        return Reply.ok(order, "兑换成功");
    }

    /** The caller's exchanges, newest first. */
    static Reply orders(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        List<JsonObject> orders = c.store.where("integral_orders", "user_id", user.get("id").getAsInt());
        return Reply.ok(Store.page(Store.newestFirst(orders), c.page(), HomeApi.PAGE_SIZE));
    }
}
