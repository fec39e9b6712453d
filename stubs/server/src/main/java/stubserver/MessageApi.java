/*
 * Replacement backend (stubs/server): messages: the comments others left on the caller's posts, the
 * comments of travel notes (the other posts' comments are served by their own Api classes, all through
 * Comments), and system messages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {
    /** Comment types 1 travel note, 2 travel circle, 3 encounter, 4 activity, 5 hot topic: the posts' tables. */
    static final String[] ARTICLES = {null, "travel_notes", "travel_circle", "meet_articles", "activities", "hot_topics"};

    static void register(StubServer s) {
        s.api("GET", "user/comments", MessageApi::received);
        s.api("GET", "user/messages", MessageApi::system);
        Comments.register(s, "travel/note", "1", "travel_notes");
    }

    /** Comments of one type others addressed to the caller (on the caller's posts or comments), newest first. */
    static Reply received(Call c) {
        JsonObject user = c.user();
        int type = c.intParam("type", 0);
        if (user == null || type < 1 || type >= ARTICLES.length) {
            return Reply.error(user == null ? "请先登录" : "类型错误");
        }
        int me = user.get("id").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : Store.newestFirst(c.store.where("comments", "p_user_id", me))) {
            if (row.get("type").getAsString().equals(String.valueOf(type)) && row.get("user_id").getAsInt() != me) {
                JsonObject o = row.deepCopy();
                o.add("article", article(c.store, ARTICLES[type], row.get("article_id").getAsInt()));
                o.add("user", c.store.userBrief(row.get("user_id").getAsInt()));
                list.add(o);
            }
        }
        return Reply.ok(Store.page(list, c.page(), HomeApi.PAGE_SIZE));
    }

    /** What a message shows of a post: title, img, created_at, content; null once the post is gone. */
    static JsonObject article(Store store, String table, int id) {
        JsonObject post = store.byId(table, id);
        if (post == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.add("title", post.get("title"));
        JsonArray resources = post.has("resources") ? post.getAsJsonArray("resources") : null;
        o.add("img", post.has("img") ? post.get("img") : resources != null && resources.size() > 0 ? resources.get(0) : null);
        o.add("created_at", post.get("created_at"));
        o.add("content", post.has("content") ? post.get("content") : post.get("desc"));
        return o;
    }

    /** System messages to everyone (user_id 0) and to the caller, newest first. */
    static Reply system(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        List<JsonObject> list = c.store.where("messages", "user_id", 0);
        list.addAll(c.store.where("messages", "user_id", user.get("id").getAsInt()));
        return Reply.ok(Store.page(Store.newestFirst(list), c.page(), HomeApi.PAGE_SIZE));
    }

}
