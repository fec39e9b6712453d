/* Replacement backend (stubs/server): banners, the travel circle (posts, likes, comments), masters and hot topics. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FindApi {

    static void register(StubServer s) {
        s.api("GET", "banner", FindApi::banners);
        s.api("GET", "find/travel-circle", FindApi::travelCircle);
        s.api("POST", "find/travel-circle", FindApi::postCircle);
        s.api("GET", "find/travel-circle-like", c -> like(c, "circle", "travel_circle"));
        Comments.register(s, "find/travel-circle", "2", "travel_circle");
        s.api("GET", "find/staff-pick", FindApi::masters);
        s.api("GET", "find/staff-pick/(\\d+)", FindApi::masterHome);
        s.api("GET", "find/hot-topic", FindApi::hotTopics);
        s.api("GET", "find/hot-topic-like", c -> like(c, "topic", "hot_topics"));
        Comments.register(s, "find/hot-topic", "5", "hot_topics");
        s.route("GET", "/home/find/find_remen_share", FindApi::topicPage);
        MeetApi.register(s);
        ActivityApi.register(s);
    }

    static Reply banners(Call c) {
        return Reply.ok(c.store.where("banners", "type", c.intParam("type", 0)));
    }

    /** Reviewed posts newest first. */
    static Reply travelCircle(Call c) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : Store.newestFirst(c.store.rows("travel_circle"))) {
            if ("1".equals(post.get("is_audit").getAsString())) {
                JsonObject o = circlePost(c, post);
                o.add("user_id", post.get("user_id"));
                o.add("user", c.store.userBrief(post.get("user_id").getAsInt()));
                posts.add(o);
            }
        }
        return Reply.ok(Store.page(posts, c.page(), HomeApi.PAGE_SIZE));
    }

    /** A post as the lists show it: resources[]{path}, likes (the caller's), counts as strings. */
    static JsonObject circlePost(Call c, JsonObject post) {
        int id = post.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.add("id", post.get("id"));
        o.add("content", post.get("content"));
        o.add("created_at", post.get("created_at"));
        JsonArray resources = new JsonArray();
        for (JsonElement path : post.getAsJsonArray("resources")) {
            JsonObject r = new JsonObject();
            r.add("path", path);
            resources.add(r);
        }
        o.add("resources", resources);
        o.add("likes", mine(c, "circle", id));
        o.addProperty("like_num", String.valueOf(likeCount(c.store, "circle", id)));
        o.addProperty("comment_num", String.valueOf(Comments.of(c.store, "2", id).size()));
        return o;
    }

    /** A new post of 1 to 9 uploaded pictures, shown at once. */
    static Reply postCircle(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String content = c.param("content", "").trim();
        if (content.isEmpty()) {
            return Reply.error("请输入内容");
        }
        JsonArray resources = new JsonArray();
        for (String path; (path = c.param("resources[" + resources.size() + "]")) != null; ) {
            if (!c.store.files.containsKey(path)) {
                return Reply.error("图片未上传");
            }
            resources.add(path);
        }
        if (resources.size() == 0 || resources.size() > 9) {
            return Reply.error("请选择1到9张图片");
        }
        JsonObject post = new JsonObject();
        post.add("user_id", user.get("id"));
        post.addProperty("content", content);
        post.addProperty("created_at", Store.now());
        post.add("resources", resources);
        post.addProperty("is_audit", "1");
        return Reply.ok(c.store.insert("travel_circle", post), "发布成功");
    }

    /** Turns the caller's like of an item of the table on or off. */
    static Reply like(Call c, String type, String table) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        int id = c.intParam("id", 0);
        if (c.store.byId(table, id) == null) {
            return Reply.error("内容不存在");
        }
        boolean on = c.store.toggle("likes", user.get("id").getAsInt(), type, id);
        JsonObject data = new JsonObject();
        data.addProperty("is_like", on ? 1 : 0);
        data.addProperty("like_num", likeCount(c.store, type, id));
        return Reply.ok(data, on ? "点赞成功" : "取消点赞");
    }

    static int likeCount(Store store, String type, int id) {
        int n = 0;
        for (JsonObject row : store.where("likes", "article_id", id)) {
            n += type.equals(row.get("type").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** Users with reviewed travel-circle posts, most liked first. */
    static Reply masters(Call c) {
        List<JsonObject> masters = new ArrayList<>();
        for (JsonObject user : c.store.rows("users")) {
            JsonObject o = master(c.store, user.get("id").getAsInt());
            if (o.get("travel_circle_num").getAsInt() > 0) {
                masters.add(o);
            }
        }
        masters.sort(Comparator.comparing((JsonObject o) -> o.get("travel_circle_like_num").getAsInt()).reversed());
        return Reply.ok(Store.page(masters, c.page(), HomeApi.PAGE_SIZE));
    }

    static JsonObject master(Store store, int userId) {
        JsonObject o = store.userBrief(userId);
        int posts = 0;
        int likes = 0;
        for (JsonObject post : store.where("travel_circle", "user_id", userId)) {
            if ("1".equals(post.get("is_audit").getAsString())) {
                posts++;
                likes += likeCount(store, "circle", post.get("id").getAsInt());
            }
        }
        o.addProperty("travel_circle_num", posts);
        o.addProperty("travel_circle_like_num", likes);
        return o;
    }

    /** One master: the header numbers and a page of their posts, newest first. */
    static Reply masterHome(Call c) {
        int userId = Integer.parseInt(c.pathParam(1));
        if (c.store.byId("users", userId) == null) {
            return Reply.error("用户不存在");
        }
        List<JsonObject> posts = new ArrayList<>();
        for (JsonObject post : Store.newestFirst(c.store.where("travel_circle", "user_id", userId))) {
            if ("1".equals(post.get("is_audit").getAsString())) {
                posts.add(circlePost(c, post));
            }
        }
        JsonObject data = new JsonObject();
        data.add("user", master(c.store, userId));
        data.add("list", Store.page(posts, c.page(), HomeApi.PAGE_SIZE));
        return Reply.ok(data);
    }

    /** Hot topics newest first; the author's fields are flat here. */
    static Reply hotTopics(Call c) {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject topic : Store.newestFirst(c.store.rows("hot_topics"))) {
            int id = topic.get("id").getAsInt();
            JsonObject author = c.store.userBrief(topic.get("user_id").getAsInt());
            JsonObject o = topic.deepCopy();
            o.add("head_img", author.get("img"));
            o.add("nickname", author.get("nick_name"));
            o.add("likes", mine(c, "topic", id));
            o.addProperty("like_num", String.valueOf(likeCount(c.store, "topic", id)));
            o.addProperty("comment_num", String.valueOf(Comments.of(c.store, "5", id).size()));
            topics.add(o);
        }
        return Reply.ok(Store.page(topics, c.page(), HomeApi.PAGE_SIZE));
    }

    /** The topic's page above its comments. */
    static Reply topicPage(Call c) {
        JsonObject topic = c.store.byId("hot_topics", c.intParam("id", 0));
        if (topic == null) {
            return Reply.html("<html><body><p>话题不存在</p></body></html>");
        }
        JsonObject author = c.store.userBrief(topic.get("user_id").getAsInt());
        return Reply.html("<html><body><p>" + esc(author.get("nick_name").getAsString()) + " "
                + topic.get("created_at").getAsString() + "</p><p>" + esc(topic.get("content").getAsString())
                + "</p><img src=\"" + topic.get("img").getAsString() + "\"></body></html>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    /** The caller's like of the item: [{user_id}] when there is one, else []. */
    static JsonArray mine(Call c, String type, int id) {
        JsonArray out = new JsonArray();
        JsonObject user = c.user();
        if (user != null && c.store.mark("likes", user.get("id").getAsInt(), type, id) != null) {
            JsonObject like = new JsonObject();
            like.add("user_id", user.get("id"));
            out.add(like);
        }
        return out;
    }
}
