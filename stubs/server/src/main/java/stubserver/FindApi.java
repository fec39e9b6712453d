/* Replacement backend (stubs/server): banners, the travel circle, encounters and activities. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FindApi {

    static void register(StubServer s) {
        s.api("GET", "banner", FindApi::banners);
        s.api("GET", "find/travel-circle", FindApi::travelCircle);
        s.api("GET", "find/meet-article-categories", c -> Reply.ok(c.store.table("meet_categories")));
        s.api("GET", "find/meet-article", FindApi::meetArticles);
        s.api("GET", "find/activity-article", FindApi::activities);
    }

    static Reply banners(Call c) {
        return Reply.ok(c.store.where("banners", "type", c.intParam("type", 0)));
    }

    /** Posts newest first; likes holds the caller's like when there is one. */
    static Reply travelCircle(Call c) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : newestFirst(c.store.rows("travel_circle"))) {
            JsonObject o = post.deepCopy();
            JsonArray resources = new JsonArray();
            for (JsonElement path : post.getAsJsonArray("resources")) {
                JsonObject r = new JsonObject();
                r.add("path", path);
                resources.add(r);
            }
            o.add("resources", resources);
            o.add("likes", mine(c, post.getAsJsonArray("likes")));
            o.addProperty("like_num", String.valueOf(post.getAsJsonArray("likes").size()));
            o.addProperty("comment_num", String.valueOf(c.store.where("comments_travel_circle", "article_id",
                    post.get("id").getAsInt()).size()));
            o.add("user", c.store.userBrief(post.get("user_id").getAsInt()));
            posts.add(o);
        }
        return Reply.ok(Store.page(posts, c.page(), HomeApi.PAGE_SIZE));
    }

    /** Reviewed encounters, newest first, of one category unless cate_id is 0. */
    static Reply meetArticles(Call c) {
        int cateId = c.intParam("cate_id", 0);
        List<JsonObject> articles = new ArrayList<>();
        for (JsonObject a : newestFirst(c.store.rows("meet_articles"))) {
            if ("1".equals(a.get("is_audit").getAsString()) && (cateId == 0 || a.get("cate_id").getAsInt() == cateId)) {
                articles.add(a);
            }
        }
        return Reply.ok(Store.page(articles, c.page(), HomeApi.PAGE_SIZE));
    }

    static Reply activities(Call c) {
        List<JsonObject> list = c.store.rows("activities");
        list.sort(Comparator.comparing((JsonObject a) -> a.get("start_at").getAsString()).reversed());
        return Reply.ok(Store.page(list, c.page(), HomeApi.PAGE_SIZE));
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject r) -> r.get("created_at").getAsString()).reversed());
        return rows;
    }

    /** The caller's entry of a likes/wants list: [{user_id}] when the caller is in it, else []. */
    static JsonArray mine(Call c, JsonArray userIds) {
        JsonArray out = new JsonArray();
        JsonObject user = c.user();
        if (user != null && userIds.contains(new JsonPrimitive(user.get("id").getAsInt()))) {
            JsonObject like = new JsonObject();
            like.add("user_id", user.get("id"));
            out.add(like);
        }
        return out;
    }
}
