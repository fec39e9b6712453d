/*
 * Replacement backend (stubs/server): messages: the comments others left on the caller's posts, the
 * comment thread of one post with its replies, and system messages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {
    /** Comment types 1 travel note, 2 travel circle, 3 encounter, 4 activity, 5 hot topic: the posts' tables. */
    static final String[] ARTICLES = {null, "travel_notes", "travel_circle", "meet_articles", "activities", "topics"};
    /** The thread (list) and comment (post) paths of each type. */
    static final String[] PATHS = {null, "travel/note-comment", "find/travel-circle-comment",
            "find/meet-article-comment", "find/activity-article-comment", "find/hot-topic-comment"};

    static void register(StubServer s) {
        s.api("GET", "user/comments", MessageApi::received);
        s.api("GET", "user/messages", MessageApi::system);
        for (int type = 1; type < PATHS.length; type++) {
            final String t = String.valueOf(type);
            s.api("GET", PATHS[type] + "s", c -> thread(c, t));
            s.api("POST", PATHS[type], c -> comment(c, t));
        }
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
        for (JsonObject row : newestFirst(c.store.where("comments", "p_user_id", me))) {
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

    /** The post's comments, newest first, each with its replies (oldest first) under comments[]. */
    static Reply thread(Call c, String type) {
        int articleId = c.intParam("id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : newestFirst(c.store.where("comments", "article_id", articleId))) {
            if (row.get("type").getAsString().equals(type) && row.get("pid").getAsInt() == 0) {
                JsonObject o = row.deepCopy();
                o.add("user", c.store.userBrief(row.get("user_id").getAsInt()));
                JsonArray replies = new JsonArray();
                for (JsonObject reply : c.store.where("comments", "pid", row.get("id").getAsInt())) {
                    JsonObject r = reply.deepCopy();
                    r.add("p_id", reply.get("pid"));
                    r.add("user", c.store.userBrief(reply.get("user_id").getAsInt()));
                    r.add("reply_to_user", c.store.userBrief(reply.get("p_user_id").getAsInt()));
                    replies.add(r);
                }
                o.add("comments", replies);
                list.add(o);
            }
        }
        return Reply.ok(Store.page(list, c.page(), HomeApi.PAGE_SIZE));
    }

    /**
     * A comment on the post (p_id 0, addressed to its author) or a reply under the comment p_id,
     * addressed to p_user_id (the replied-to user of that thread; else the comment's author).
     */
    static Reply comment(Call c, String type) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String content = c.param("content", "").trim();
        JsonObject post = c.store.byId(ARTICLES[Integer.parseInt(type)], c.intParam("id", 0));
        int pid = c.intParam("p_id", 0);
        JsonObject parent = pid == 0 ? null : c.store.byId("comments", pid);
        if (content.isEmpty()) {
            return Reply.error("请输入内容");
        }
        if (post == null || pid != 0 && (parent == null || !parent.get("type").getAsString().equals(type))) {
            return Reply.error("内容不存在");
        }
        int to = post.get("user_id").getAsInt();
        if (parent != null) {
            to = parent.get("user_id").getAsInt();
            int asked = c.intParam("p_user_id", 0);
            for (JsonObject reply : c.store.where("comments", "pid", pid)) {
                to = reply.get("user_id").getAsInt() == asked ? asked : to;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.add("article_id", post.get("id"));
        row.add("user_id", user.get("id"));
        row.addProperty("p_user_id", to);
        row.addProperty("pid", pid);
        row.addProperty("content", content);
        row.addProperty("created_at", Store.now());
        return Reply.ok(c.store.insert("comments", row), "评论成功");
    }

    /** System messages to everyone (user_id 0) and to the caller, newest first. */
    static Reply system(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        List<JsonObject> list = c.store.where("messages", "user_id", 0);
        list.addAll(c.store.where("messages", "user_id", user.get("id").getAsInt()));
        return Reply.ok(Store.page(newestFirst(list), c.page(), HomeApi.PAGE_SIZE));
    }

    /** Newest first by created_at, then by id. */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort((a, b) -> {
            int byTime = b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString());
            return byTime != 0 ? byTime : b.get("id").getAsInt() - a.get("id").getAsInt();
        });
        return rows;
    }
}
