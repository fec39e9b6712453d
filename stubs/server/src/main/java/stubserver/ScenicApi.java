/* Replacement backend (stubs/server): a scenic spot's page: details, explanation points, toilets, the ride card, search, its H5 pages. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ScenicApi {

    static void register(StubServer s) {
        s.api("GET", "travel/detail", ScenicApi::detail);
        s.api("GET", "travel/toilet", ScenicApi::toilets);
        s.api("GET", "travel/asking-the-way", ScenicApi::askingTheWay);
        s.api("GET", "travel/search", ScenicApi::search);
        s.route("GET", "/home/city/(guide|scenicshare)", ScenicApi::page);
    }

    static JsonObject spot(Call c) {
        return c.store.byId("scenic_spots", c.intParam("id", 0));
    }

    /** The spot with its map bounds, audio and explanation points (points_intro). */
    static Reply detail(Call c) {
        JsonObject spot = spot(c);
        if (spot == null) {
            return Reply.error("景点不存在");
        }
        JsonObject o = spot.deepCopy();
        JsonArray points = new JsonArray();
        for (JsonObject p : c.store.where("scenic_points", "scenic_id", spot.get("id").getAsInt())) {
            points.add(p);
        }
        o.add("points_intro", points);
        return Reply.ok(o);
    }

    static Reply toilets(Call c) {
        JsonObject spot = spot(c);
        if (spot == null) {
            return Reply.error("景点不存在");
        }
        return Reply.ok(c.store.where("toilets", "scenic_id", spot.get("id").getAsInt()));
    }

    /** The card a visitor shows a driver: names and address in both languages, the address read aloud. */
    static Reply askingTheWay(Call c) {
        JsonObject spot = spot(c);
        if (spot == null) {
            return Reply.error("景点不存在");
        }
        JsonObject o = new JsonObject();
        for (String key : new String[]{"title", "title_en", "address", "address_en", "address_voice_path",
                "l_lng", "l_lat", "r_lng", "r_lat", "lat", "lng"}) {
            o.add(key, spot.get(key));
        }
        return Reply.ok(o);
    }

    /** Spots whose Chinese or English name holds the keyword; no keyword: the hot spots. */
    static Reply search(Call c) {
        String keyword = c.param("keyword", "").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject spot : c.store.rows("scenic_spots")) {
            if (keyword.isEmpty() ? spot.get("is_hot").getAsBoolean()
                    : spot.get("title").getAsString().toLowerCase().contains(keyword)
                    || spot.get("title_en").getAsString().toLowerCase().contains(keyword)) {
                JsonObject o = new JsonObject();
                o.add("id", spot.get("id"));
                o.add("title", spot.get("title"));
                o.add("city_id", spot.get("city_id"));
                found.add(o);
            }
        }
        return Reply.ok(Store.page(found, c.page(), HomeApi.PAGE_SIZE));
    }

    /** guide: the tour guide page with the spot's explanation points; scenicshare: the shared page. */
    static Reply page(Call c) {
        JsonObject spot = spot(c);
        if (spot == null) {
            return Reply.status(404, "no such spot");
        }
        StringBuilder body = new StringBuilder("<p>" + esc(spot, "desc") + "</p><p>" + esc(spot, "address") + "</p>");
        if (c.pathParam(1).equals("guide")) {
            body.append("<ol>");
            for (JsonObject p : c.store.where("scenic_points", "scenic_id", spot.get("id").getAsInt())) {
                body.append("<li>").append(esc(p, "title")).append("：").append(esc(p, "desc")).append("</li>");
            }
            body.append("</ol>");
        }
        return Reply.html(html(esc(spot, "title"), body.toString()));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    static String esc(JsonObject row, String key) {
        return row.get(key).getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
