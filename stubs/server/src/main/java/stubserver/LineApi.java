/* Replacement backend (stubs/server): group-tour lines and their periods. */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LineApi {

    static void register(StubServer s) {
        s.api("GET", "line", LineApi::list);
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
}
