/* Replacement backend (stubs/server): the signed-in user's own data. */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

public class UserApi {

    static void register(StubServer s) {
        s.api("GET", "user/integral", UserApi::integral);
    }

    /** Points now and their history, newest first. */
    static Reply integral(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        List<JsonObject> logs = c.store.where("integral_logs", "user_id", user.get("id").getAsInt());
        logs.sort(Comparator.comparing((JsonObject l) -> l.get("created_at").getAsString()).reversed());
        JsonObject data = new JsonObject();
        data.add("integral", user.get("integral"));
        data.add("list", Store.page(logs, c.page(), HomeApi.PAGE_SIZE));
        return Reply.ok(data);
    }
}
