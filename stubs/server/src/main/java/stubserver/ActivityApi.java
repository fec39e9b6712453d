/* Replacement backend (stubs/server): activities: list, detail and its page, want-to-go, sign-up, comments. */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

public class ActivityApi {

    static void register(StubServer s) {
        s.api("GET", "find/activity-article", ActivityApi::list);
        s.api("GET", "find/activity-article/(\\d+)", ActivityApi::detail);
        s.api("POST", "find/activity-change-want", ActivityApi::want);
        s.api("POST", "find/activity-apply", ActivityApi::apply);
        Comments.register(s, "find/activity-article", "4", "activities");
        s.route("GET", "/home/find/find_activity_detail", ActivityApi::page);
    }

    static Reply list(Call c) {
        List<JsonObject> list = c.store.rows("activities");
        list.sort(Comparator.comparing((JsonObject a) -> a.get("start_at").getAsString()).reversed());
        return Reply.ok(Store.page(list, c.page(), HomeApi.PAGE_SIZE));
    }

    /** One activity; want_to_go_count and apply_count are the caller's (0/1, "0"/"1"). */
    static Reply detail(Call c) {
        JsonObject a = c.store.byId("activities", Integer.parseInt(c.pathParam(1)));
        if (a == null) {
            return Reply.error("活动不存在");
        }
        JsonObject user = c.user();
        int id = a.get("id").getAsInt();
        JsonObject o = a.deepCopy();
        o.addProperty("want_to_go_count", user != null && c.store.mark("wants", user.get("id").getAsInt(), "1", id) != null ? 1 : 0);
        o.addProperty("apply_count", user != null && applied(c.store, user.get("id").getAsInt(), id) ? "1" : "0");
        return Reply.ok(o);
    }

    static boolean applied(Store store, int userId, int activityId) {
        for (JsonObject row : store.where("activity_applies", "user_id", userId)) {
            if (row.get("activity_id").getAsInt() == activityId) {
                return true;
            }
        }
        return false;
    }

    /** Turns the caller's want-to-go of the activity on or off. */
    static Reply want(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        int id = c.intParam("id", 0);
        if (c.store.byId("activities", id) == null) {
            return Reply.error("活动不存在");
        }
        boolean on = c.store.toggle("wants", user.get("id").getAsInt(), "1", id);
        JsonObject data = new JsonObject();
        data.addProperty("want_to_go_count", on ? 1 : 0);
        return Reply.ok(data, on ? "已想去" : "已取消");
    }

    /** Signs the caller up once for an activity that has not started: name, phone, num people, remark. */
    static Reply apply(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        JsonObject a = c.store.byId("activities", c.intParam("id", 0));
        if (a == null) {
            return Reply.error("活动不存在");
        }
        int num = c.intParam("num", 0);
        if (c.param("name", "").trim().isEmpty() || !c.param("phone", "").matches("1\\d{10}") || num < 1) {
            return Reply.error("请填写姓名、手机号和人数");
        }
        if (Store.now().compareTo(a.get("start_at").getAsString()) > 0) {
            return Reply.error("活动已开始");
        }
        if (applied(c.store, user.get("id").getAsInt(), a.get("id").getAsInt())) {
            return Reply.error("您已报名");
        }
        JsonObject row = new JsonObject();
        row.add("user_id", user.get("id"));
        row.add("activity_id", a.get("id"));
        row.addProperty("name", c.param("name").trim());
        row.addProperty("phone", c.param("phone"));
        row.addProperty("num", num);
        row.addProperty("remark", c.param("remark", ""));
        row.addProperty("created_at", Store.now());
        return Reply.ok(c.store.insert("activity_applies", row), "报名成功");
    }

    /** The detail page: cover, title, time, place and description. */
    static Reply page(Call c) {
        JsonObject a = c.store.byId("activities", c.intParam("id", 0));
        if (a == null) {
            return Reply.html("<html><body><p>活动不存在</p></body></html>");
        }
        return Reply.html("<html><body><img src=\"" + a.get("img").getAsString() + "\"><h1>"
                + FindApi.esc(a.get("title").getAsString()) + "</h1><p>" + a.get("start_at").getAsString() + " - "
                + a.get("end_at").getAsString() + "</p><p>" + FindApi.esc(a.get("address").getAsString()) + "</p><p>"
                + FindApi.esc(a.get("desc").getAsString()) + "</p></body></html>");
    }
}
