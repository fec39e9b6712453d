/* Replacement backend (stubs/server): the home tab: the located city, the scenic categories and spots. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class HomeApi {
    static final int PAGE_SIZE = 10;

    static void register(StubServer s) {
        s.api("GET", "address-city-list", c -> Reply.ok(c.store.table("cities")));
        s.api("GET", "address-city-id", HomeApi::cityId);
        s.api("GET", "user/update-address", HomeApi::updateAddress);
        s.api("GET", "travel/categories", HomeApi::categories);
        s.api("GET", "travel/home", HomeApi::home);
    }

    /** The city's id and its province's id, by the city's name. */
    static Reply cityId(Call c) {
        for (JsonElement e : c.store.table("cities")) {
            JsonObject city = e.getAsJsonObject();
            if (city.get("name").getAsString().equals(c.param("city_name", "").trim())) {
                JsonObject data = new JsonObject();
                data.add("id", city.get("id"));
                data.add("pid", city.get("pid"));
                return Reply.ok(data);
            }
        }
        return Reply.error("暂未开通该城市");
    }

    /** Keeps where the caller is now. */
    static Reply updateAddress(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        for (String key : new String[]{"current_province_id", "current_city_id", "lng", "lat"}) {
            user.addProperty(key, c.param(key, ""));
        }
        return Reply.ok(new JsonArray());
    }

    static Reply categories(Call c) {
        JsonArray data = new JsonArray();
        for (JsonObject cate : c.store.where("scenic_categories", "province_id", c.intParam("province_id", 0))) {
            JsonObject o = new JsonObject();
            o.add("id", cate.get("id"));
            o.add("name", cate.get("name"));
            data.add(o);
        }
        return Reply.ok(data);
    }

    /**
     * Spots by page: with is_hot=1 the hot spots of the city city_id; else city_id is a scenic
     * category's id. Each spot's cate_id is its A-level.
     */
    static Reply home(Call c) {
        int id = c.intParam("city_id", 0);
        boolean hot = "1".equals(c.param("is_hot"));
        List<JsonObject> spots = new ArrayList<>();
        for (JsonObject spot : c.store.rows("scenic_spots")) {
            if (hot ? spot.get("city_id").getAsInt() == id && spot.get("is_hot").getAsBoolean()
                    : spot.get("category_id").getAsInt() == id) {
                JsonObject o = new JsonObject();
                o.add("id", spot.get("id"));
                o.add("city_id", spot.get("city_id"));
                o.addProperty("cate_id", spot.get("level").getAsString());
                o.add("title", spot.get("title"));
                o.add("title_en", spot.get("title_en"));
                o.add("img", spot.get("img"));
                spots.add(o);
            }
        }
        return Reply.ok(Store.page(spots, c.page(), PAGE_SIZE));
    }
}
