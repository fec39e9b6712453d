/* Replacement backend (stubs/server): companion walks ("mate"). */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class WalkApi {

    static void register(StubServer s) {
        s.api("GET", "mate", WalkApi::list);
        s.api("GET", "mate/(\\d+)", WalkApi::detail);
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
        o.addProperty("refund_count", "0");
        return o;
    }
}
