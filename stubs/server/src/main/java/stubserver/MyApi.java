/* Replacement backend (stubs/server): the "my" page: profile edits, my posts, collections and want-to-go. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MyApi {
    /** user/article and delete-article: type 0 travel notes, 1 encounters, 2 travel circle. */
    static final String[] POSTS = {"travel_notes", "meet_articles", "travel_circle"};
    /** user/collects: type 1 line, 2 travel note, 3 guide, 4 commodity. */
    static final String[] COLLECTED = {null, "lines", "travel_notes", "raiders", "products"};
    /** user/want-to-go: type 0 merchant, 1 activity; the field each row holds it under. */
    static final String[] WANTED = {"businesses", "activities"};
    static final String[] WANTED_AS = {"business", "activity"};

    static void register(StubServer s) {
        s.api("PUT", "user/profile", MyApi::profile);
        s.api("GET", "user/article", MyApi::posts);
        s.api("POST", "user/delete-article", MyApi::deletePost);
        s.api("GET", "user/collects", c -> marks(c, "collects", COLLECTED, null));
        s.api("DELETE", "user/collects", c -> unmark(c, "collects"));
        s.api("GET", "user/want-to-go", c -> marks(c, "wants", WANTED, WANTED_AS));
        s.api("DELETE", "user/want-to-go/?", c -> unmark(c, "wants"));
    }

    /** Keeps the nickname, avatar path and sex the profile screen sends. */
    static Reply profile(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String name = c.param("nick_name", "").trim();
        String sex = c.param("sex", "");
        if (name.isEmpty()) {
            return Reply.error("昵称不能为空");
        }
        user.addProperty("nick_name", name);
        user.addProperty("img", c.param("img", ""));
        if (sex.equals("1") || sex.equals("2")) {
            user.addProperty("sex", sex);
        }
        return Reply.ok(AuthApi.publicUser(user), "修改成功");
    }

    /** The caller's own posts of one kind, newest first, whatever their review state. */
    static Reply posts(Call c) {
        JsonObject user = c.user();
        int type = c.intParam("type", -1);
        if (user == null || type < 0 || type > 2) {
            return Reply.error(user == null ? "请先登录" : "类型错误");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject post : Store.newestFirst(c.store.where(POSTS[type], "user_id", user.get("id").getAsInt()))) {
            JsonObject o = post.deepCopy();
            if (type == 2) {
                o = FindApi.circlePost(c, post);
                o.add("user_id", post.get("user_id"));
                o.addProperty("likes_count", o.getAsJsonArray("likes").size());
            }
            list.add(o);
        }
        return Reply.ok(Store.page(list, c.page(), HomeApi.PAGE_SIZE));
    }

    static Reply deletePost(Call c) {
        JsonObject user = c.user();
        int type = c.intParam("type", -1);
        if (user == null || type < 0 || type > 2) {
            return Reply.error(user == null ? "请先登录" : "类型错误");
        }
        JsonObject post = c.store.byId(POSTS[type], c.intParam("id", 0));
        if (post == null || post.get("user_id").getAsInt() != user.get("id").getAsInt()) {
            return Reply.error("内容不存在");
        }
        c.store.table(POSTS[type]).remove(post);
        return Reply.ok(new JsonArray(), "删除成功");
    }

    /**
     * The caller's marks of one type, newest first: {id (the mark's), created_at, article|business|
     * activity (the item, or null once it is gone)}.
     */
    static Reply marks(Call c, String table, String[] items, String[] as) {
        JsonObject user = c.user();
        int type = c.intParam("type", -1);
        if (user == null || type < 0 || type >= items.length || items[type] == null) {
            return Reply.error(user == null ? "请先登录" : "类型错误");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject mark : c.store.where(table, "user_id", user.get("id").getAsInt())) {
            if (mark.get("type").getAsString().equals(String.valueOf(type))) {
                JsonObject o = new JsonObject();
                o.add("id", mark.get("id"));
                o.add("created_at", mark.get("created_at"));
                JsonObject item = c.store.byId(items[type], mark.get("article_id").getAsInt());
                o.add(as == null ? "article" : as[type],
                        item != null && "businesses".equals(items[type]) ? ReserveApi.view(c.store, item) : item);
                list.add(o);
            }
        }
        list.sort(Comparator.comparingInt((JsonObject o) -> o.get("id").getAsInt()).reversed());
        return Reply.ok(Store.page(list, c.page(), HomeApi.PAGE_SIZE));
    }

    /** Takes away one of the caller's marks by its id. */
    static Reply unmark(Call c, String table) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        JsonObject mark = c.store.byId(table, c.intParam("id", 0));
        if (mark == null || mark.get("user_id").getAsInt() != user.get("id").getAsInt()) {
            return Reply.error("记录不存在");
        }
        c.store.table(table).remove(mark);
        return Reply.ok(new JsonArray(), "删除成功");
    }
}
