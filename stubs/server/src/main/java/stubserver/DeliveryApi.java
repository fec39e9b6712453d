/* Replacement backend (stubs/server): the signed-in user's delivery addresses (user/delivery*). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

public class DeliveryApi {

    static void register(StubServer s) {
        s.api("GET", "user/delivery", DeliveryApi::list);
        s.api("POST", "user/delivery", c -> save(c, null));
        s.api("POST", "user/delivery-update", c -> save(c, c.param("id")));
        s.api("POST", "user/delivery-default", DeliveryApi::setDefault);
        s.api("POST", "user/delivery-delete", DeliveryApi::delete);
    }

    /** The user's addresses, the default one first. */
    static List<JsonObject> of(Store store, JsonObject user) {
        List<JsonObject> rows = store.where("deliveries", "user_id", user.get("id").getAsInt());
        rows.sort(Comparator.comparingInt((JsonObject r) -> -r.get("is_default").getAsInt())
                .thenComparingInt(r -> r.get("id").getAsInt()));
        return rows;
    }

    static Reply list(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        JsonArray data = new JsonArray();
        of(c.store, user).forEach(data::add);
        return Reply.ok(data);
    }

    /** The caller's address by the id sent, or null. */
    private static JsonObject own(Call c, JsonObject user, String id) {
        JsonObject row;
        try {
            row = c.store.byId("deliveries", Integer.parseInt(id));
        } catch (RuntimeException e) {
            return null;
        }
        return row != null && row.get("user_id").getAsInt() == user.get("id").getAsInt() ? row : null;
    }

    /** Adds an address (id null) or changes one; the first address is the default. */
    static Reply save(Call c, String id) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String name = c.param("name", "").trim();
        String phone = c.param("phone", "").trim();
        String address = c.param("address", "").trim();
        if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) {
            return Reply.error("信息填写有误,请检查后重试");
        }
        JsonObject row = id == null ? new JsonObject() : own(c, user, id);
        if (row == null) {
            return Reply.error("地址不存在");
        }
        row.addProperty("name", name);
        row.addProperty("phone", phone);
        row.addProperty("address", address);
        for (String key : new String[]{"province", "city", "area"}) {
            row.addProperty(key, c.param(key, row.has(key) ? row.get(key).getAsString() : ""));
        }
        if (id == null) {
            row.addProperty("user_id", user.get("id").getAsInt());
            row.addProperty("is_default", of(c.store, user).isEmpty() ? 1 : 0);
            c.store.insert("deliveries", row);
        }
        return Reply.ok(row);
    }

    static Reply setDefault(Call c) {
        JsonObject user = c.user();
        JsonObject row = user == null ? null : own(c, user, c.param("id"));
        if (row == null) {
            return Reply.error("地址不存在");
        }
        for (JsonObject r : of(c.store, user)) {
            r.addProperty("is_default", r == row ? 1 : 0);
        }
        return Reply.ok(row);
    }

    /** Deletes the address; when it was the default, the next one becomes the default. */
    static Reply delete(Call c) {
        JsonObject user = c.user();
        JsonObject row = user == null ? null : own(c, user, c.param("id"));
        if (row == null) {
            return Reply.error("地址不存在");
        }
        c.store.table("deliveries").remove(row);
        List<JsonObject> left = of(c.store, user);
        if (row.get("is_default").getAsInt() == 1 && !left.isEmpty()) {
            left.get(0).addProperty("is_default", 1);
        }
        return Reply.ok(new JsonArray());
    }
}
