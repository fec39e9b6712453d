/*
 * Replacement backend (stubs/server): comments on the posts, in the one `comments` table
 * (type "1" travel note, "2" travel circle, "3" encounter, "4" activity, "5" hot topic), read as a two-level tree.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Comments {

    /** The GET …-comments and POST …-comment routes of one kind of post, kept in the table. */
    static void register(StubServer s, String path, String type, String table) {
        s.api("GET", path + "-comments", c -> tree(c, type));
        s.api("POST", path + "-comment", c -> post(c, type, table));
    }

    static List<JsonObject> of(Store store, String type, int articleId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.where("comments", "article_id", articleId)) {
            if (type.equals(row.get("type").getAsString())) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Top-level comments newest first, each with its replies in the order given. */
    static Reply tree(Call c, String type) {
        List<JsonObject> rows = of(c.store, type, c.intParam("id", 0));
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject row : Store.newestFirst(new ArrayList<>(rows))) {
            if (row.get("pid").getAsInt() != 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("id", row.get("id"));
            o.add("user_id", row.get("user_id"));
            o.add("p_user_id", row.get("p_user_id"));
            o.add("content", row.get("content"));
            o.add("created_at", row.get("created_at"));
            o.add("user", c.store.userBrief(row.get("user_id").getAsInt()));
            JsonArray replies = new JsonArray();
            for (JsonObject reply : rows) {
                if (reply.get("pid").getAsInt() == row.get("id").getAsInt()) {
                    JsonObject r = new JsonObject();
                    r.add("p_id", reply.get("pid"));
                    r.add("user_id", reply.get("user_id"));
                    r.add("p_user_id", reply.get("p_user_id"));
                    r.add("content", reply.get("content"));
                    r.add("user", c.store.userBrief(reply.get("user_id").getAsInt()));
                    r.add("reply_to_user", c.store.userBrief(reply.get("p_user_id").getAsInt()));
                    replies.add(r);
                }
            }
            o.add("comments", replies);
            top.add(o);
        }
        return Reply.ok(Store.page(top, c.page(), HomeApi.PAGE_SIZE));
    }

    /**
     * A comment on the post id of the table, or with p_id a reply in that comment's thread. A new
     * comment goes to the post's author; a reply to the user it names.
     */
    static Reply post(Call c, String type, String table) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String content = c.param("content", "").trim();
        if (content.isEmpty()) {
            return Reply.error("评论内容不能为空");
        }
        JsonObject article = c.store.byId(table, c.intParam("id", 0));
        if (article == null) {
            return Reply.error("内容不存在");
        }
        int pid = c.intParam("p_id", 0);
        int pUserId = article.get("user_id").getAsInt();
        if (pid != 0) {
            JsonObject parent = c.store.byId("comments", pid);
            if (parent == null || !type.equals(parent.get("type").getAsString())
                    || parent.get("article_id").getAsInt() != article.get("id").getAsInt()
                    || parent.get("pid").getAsInt() != 0) {
                return Reply.error("评论不存在");
            }
            pUserId = c.store.byId("users", c.intParam("p_user_id", 0)) != null
                    ? c.intParam("p_user_id", 0) : parent.get("user_id").getAsInt();
        }
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.add("article_id", article.get("id"));
        row.add("user_id", user.get("id"));
        row.addProperty("p_user_id", pUserId);
        row.addProperty("pid", pid);
        row.addProperty("content", content);
        row.addProperty("created_at", Store.now());
        return Reply.ok(c.store.insert("comments", row), "评论成功");
    }
}
