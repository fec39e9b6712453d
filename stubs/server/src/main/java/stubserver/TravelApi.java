/* Replacement backend (stubs/server): city guides (raiders) and travel notes: lists, details, collects, note posts, their H5 pages. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TravelApi {
    static final String RAIDER = "3";
    static final String NOTE = "2";

    static void register(StubServer s) {
        s.api("GET", "travel/raider", TravelApi::raiders);
        s.api("GET", "travel/raider/collect", c -> collect(c, "raiders", RAIDER));
        s.api("GET", "travel/raider/(\\d+)", c -> detail(c, "raiders", RAIDER));
        s.api("GET", "travel/note", TravelApi::notes);
        s.api("POST", "travel/note", TravelApi::post);
        s.api("GET", "travel/note-change-collect", c -> collect(c, "travel_notes", NOTE));
        s.api("GET", "travel/note/(\\d+)", c -> detail(c, "travel_notes", NOTE));
        s.route("GET", "/home/travel/(raider|note)_detail", TravelApi::page);
    }

    /** The city's guides by page. */
    static Reply raiders(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store.where("raiders", "city_id", c.intParam("city_id", 0))) {
            JsonObject o = r.deepCopy();
            o.remove("content");
            rows.add(o);
        }
        return Reply.ok(Store.page(rows, c.page(), HomeApi.PAGE_SIZE));
    }

    /** Passed notes, and the caller's own still in review, newest first, with their authors. */
    static Reply notes(Call c) {
        JsonObject user = c.user();
        int me = user == null ? 0 : user.get("id").getAsInt();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : c.store.rows("travel_notes")) {
            if ("1".equals(n.get("is_audit").getAsString()) || n.get("user_id").getAsInt() == me) {
                JsonObject o = n.deepCopy();
                o.remove("content");
                o.add("user", c.store.userBrief(n.get("user_id").getAsInt()));
                rows.add(o);
            }
        }
        rows.sort(Comparator.comparing((JsonObject n) -> n.get("created_at").getAsString())
                .thenComparingInt(n -> n.get("id").getAsInt()).reversed());
        return Reply.ok(Store.page(rows, c.page(), HomeApi.PAGE_SIZE));
    }

    /** One guide or note; collects holds the caller's collect of it, or is empty. */
    static Reply detail(Call c, String table, String type) {
        JsonObject row = c.store.byId(table, Integer.parseInt(c.pathParam(1)));
        if (row == null) {
            return Reply.error("内容不存在");
        }
        JsonObject o = row.deepCopy();
        if (row.has("user_id")) {
            o.add("user", c.store.userBrief(row.get("user_id").getAsInt()));
        }
        JsonArray collects = new JsonArray();
        JsonObject user = c.user();
        JsonObject mark = user == null ? null : c.store.mark("collects", user.get("id").getAsInt(), type, row.get("id").getAsInt());
        if (mark != null) {
            collects.add(mark);
        }
        o.add("collects", collects);
        return Reply.ok(o);
    }

    static Reply collect(Call c, String table, String type) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        int id = c.intParam("id", 0);
        if (c.store.byId(table, id) == null) {
            return Reply.error("内容不存在");
        }
        boolean on = c.store.toggle("collects", user.get("id").getAsInt(), type, id);
        return Reply.ok(new JsonArray(), on ? "收藏成功" : "取消收藏成功");
    }

    /** A new note, in review until passed; without a cover its first picture is the cover. */
    static Reply post(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String title = c.param("title", "").trim();
        String content = c.param("content", "").trim();
        if (title.isEmpty() || content.isEmpty()) {
            return Reply.error("标题和内容不能为空");
        }
        Matcher first = Pattern.compile("<img src=\"?([^\" >]+)").matcher(content);
        String text = content.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        JsonObject note = new JsonObject();
        note.add("user_id", user.get("id"));
        note.addProperty("title", title);
        note.addProperty("desc", text.length() > 50 ? text.substring(0, 50) : text);
        note.addProperty("img", c.param("img", first.find() ? first.group(1) : ""));
        note.addProperty("content", content);
        note.addProperty("created_at", Store.now());
        note.addProperty("is_audit", "2");
        return Reply.ok(c.store.insert("travel_notes", note), "发布成功,请耐心等待审核");
    }

    static Reply page(Call c) {
        JsonObject row = c.store.byId(c.pathParam(1).equals("raider") ? "raiders" : "travel_notes", c.intParam("id", 0));
        if (row == null) {
            return Reply.status(404, "no such page");
        }
        // content is the article's own HTML
        return Reply.html(ScenicApi.html(ScenicApi.esc(row, "title"), row.get("content").getAsString()));
    }
}
