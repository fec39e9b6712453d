/*
 * Replacement backend (stubs/server): the travel gadgets: translation from a phrase book, exchange rates,
 * the weather of the cities and the travel-essentials articles with their pages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;

public class ToolApi {

    static void register(StubServer s) {
        s.api("POST", "tool/translate", ToolApi::translate);
        s.api("GET", "tool/exchange-rate", ToolApi::rate);
        s.api("GET", "tool/weather", ToolApi::weather);
        s.api("GET", "tool/essentials", c -> Reply.ok(Store.page(c.store.rows("essentials"), c.page(),
                HomeApi.PAGE_SIZE)));
        s.route("GET", "/home/tool/essential-detail", ToolApi::essentialPage);
    }

    /** Finds q in any language of a phrase and answers it in the language asked for. */
    static Reply translate(Call c) {
        String q = c.param("q", "").trim();
        String to = c.param("to", "en");
        for (JsonObject phrase : c.store.rows("phrases")) {
            for (String lang : phrase.keySet()) {
                if (!"id".equals(lang) && phrase.get(lang).getAsString().equalsIgnoreCase(q) && phrase.has(to)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("src", q);
                    data.addProperty("from", lang);
                    data.addProperty("to", to);
                    data.add("dst", phrase.get(to));
                    return Reply.ok(data);
                }
            }
        }
        return Reply.error("暂无该内容的翻译");
    }

    /** Units of `to` one unit of `from` buys, from each currency's price in yuan. */
    static Reply rate(Call c) {
        BigDecimal from = yuan(c, c.param("from", "")), to = yuan(c, c.param("to", ""));
        if (from == null || to == null) {
            return Reply.error("不支持该货币");
        }
        JsonObject data = new JsonObject();
        data.addProperty("from", c.param("from"));
        data.addProperty("to", c.param("to"));
        data.addProperty("rate", from.divide(to, 6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        return Reply.ok(data);
    }

    private static BigDecimal yuan(Call c, String code) {
        for (JsonObject currency : c.store.rows("currencies")) {
            if (currency.get("code").getAsString().equals(code)) {
                return currency.get("yuan").getAsBigDecimal();
            }
        }
        return null;
    }

    /** The city's weather, by city_id or else by name; the coming days dated from today. */
    static Reply weather(Call c) {
        int cityId = c.intParam("city_id", 0);
        String name = c.param("city", "");
        for (JsonObject w : c.store.rows("weather")) {
            if (w.get("city_id").getAsInt() == cityId || w.get("city").getAsString().equals(name)) {
                JsonObject data = w.deepCopy();
                JsonArray future = new JsonArray();
                int day = 1;
                for (JsonElement e : w.getAsJsonArray("future")) {
                    JsonObject f = e.getAsJsonObject().deepCopy();
                    f.addProperty("date", LocalDate.now().plusDays(day++).toString());
                    future.add(f);
                }
                data.add("future", future);
                return Reply.ok(data);
            }
        }
        return Reply.error("暂无该城市的天气");
    }

    /** An article's page; each view counts. */
    static Reply essentialPage(Call c) {
        JsonObject a = c.store.byId("essentials", c.intParam("id", 0));
        if (a == null) {
            return Reply.html("<html><body>文章不存在</body></html>");
        }
        a.addProperty("view_num", a.get("view_num").getAsInt() + 1);
        return Reply.html("<html><body><h3>" + a.get("title").getAsString() + "</h3>" + a.get("content").getAsString()
                + "</body></html>");
    }
}
