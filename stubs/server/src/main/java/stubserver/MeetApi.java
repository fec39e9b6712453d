/* Replacement backend (stubs/server): encounters: categories, tags, posts, likes, comments, publishing, detail page. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MeetApi {

    static void register(StubServer s) {
        s.api("GET", "find/meet-article-categories", c -> Reply.ok(c.store.table("meet_categories")));
        s.api("GET", "find/meet-article-tags", MeetApi::tags);
        s.api("GET", "find/meet-article", MeetApi::list);
        s.api("POST", "find/meet-article", MeetApi::publish);
        s.api("GET", "find/meet-article/(\\d+)", MeetApi::detail);
        s.api("GET", "find/meet-article-like", c -> FindApi.like(c, "meet", "meet_articles"));
        Comments.register(s, "find/meet-article", "3", "meet_articles");
        s.route("GET", "/home/find/find_meet_detail", MeetApi::page);
    }

    static Reply tags(Call c) {
        JsonArray data = new JsonArray();
        for (JsonObject tag : c.store.where("meet_tags", "cate_id", c.intParam("cate_id", 0))) {
            JsonObject o = new JsonObject();
            o.add("id", tag.get("id"));
            o.add("name", tag.get("name"));
            data.add(o);
        }
        return Reply.ok(data);
    }

    /** Reviewed encounters, newest first, of one category unless cate_id is 0. */
    static Reply list(Call c) {
        int cateId = c.intParam("cate_id", 0);
        List<JsonObject> articles = new ArrayList<>();
        for (JsonObject a : Store.newestFirst(c.store.rows("meet_articles"))) {
            if ("1".equals(a.get("is_audit").getAsString()) && (cateId == 0 || a.get("cate_id").getAsInt() == cateId)) {
                articles.add(a);
            }
        }
        return Reply.ok(Store.page(articles, c.page(), HomeApi.PAGE_SIZE));
    }

    /** One encounter; likes_count is 1 when the caller likes it. */
    static Reply detail(Call c) {
        JsonObject a = c.store.byId("meet_articles", Integer.parseInt(c.pathParam(1)));
        if (a == null) {
            return Reply.error("内容不存在");
        }
        JsonObject o = a.deepCopy();
        o.addProperty("likes_count", FindApi.mine(c, "meet", a.get("id").getAsInt()).size());
        return Reply.ok(o);
    }

    /** A new encounter of a category (and a tag of it), with an uploaded cover; shown at once. */
    static Reply publish(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String title = c.param("title", "").trim();
        String content = c.param("content", "").trim();
        String img = c.param("img", "");
        int cateId = c.intParam("cate_id", 0);
        int tagId = c.intParam("tag_id", 0);
        JsonObject tag = c.store.byId("meet_tags", tagId);
        if (title.isEmpty() || content.isEmpty()) {
            return Reply.error("请填写标题和内容");
        }
        if (!c.store.files.containsKey(img)) {
            return Reply.error("请上传封面");
        }
        if (c.store.byId("meet_categories", cateId) == null
                || tagId != 0 && (tag == null || tag.get("cate_id").getAsInt() != cateId)) {
            return Reply.error("分类不存在");
        }
        JsonObject a = new JsonObject();
        a.addProperty("cate_id", cateId);
        a.addProperty("tag_id", tagId);
        a.add("user_id", user.get("id"));
        a.addProperty("title", title);
        a.addProperty("desc", c.param("desc", "").trim());
        a.addProperty("img", img);
        a.addProperty("content", content);
        a.addProperty("created_at", Store.now());
        a.addProperty("is_audit", "1");
        return Reply.ok(c.store.insert("meet_articles", a), "发布成功");
    }

    /** The detail page: cover, title, author and the body as posted. */
    static Reply page(Call c) {
        JsonObject a = c.store.byId("meet_articles", c.intParam("id", 0));
        if (a == null) {
            return Reply.html("<html><body><p>内容不存在</p></body></html>");
        }
        JsonObject author = c.store.userBrief(a.get("user_id").getAsInt());
        return Reply.html("<html><body><img src=\"" + a.get("img").getAsString() + "\"><h1>"
                + FindApi.esc(a.get("title").getAsString()) + "</h1><p>" + FindApi.esc(author.get("nick_name").getAsString())
                + " " + a.get("created_at").getAsString() + "</p>" + a.get("content").getAsString() + "</body></html>");
    }
}
