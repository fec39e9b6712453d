/* Replacement backend (stubs/server): the state in memory, seeded from seed.json at start. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Store {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    /** Every table of the seed, by name; lists of JSON objects, each with an int id. */
    private final JsonObject tables;
    /** token → user id */
    private final Map<String, Integer> tokens = new HashMap<>();
    /** phone → {sms_token, sms_code} last issued */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /** uploaded files: uri → bytes */
    public final Map<String, byte[]> files = new HashMap<>();

    /** Whole days from the day the seed's dates were written for ("written_for") to today. */
    private final long seedShift;

    Store(JsonObject tables) {
        JsonElement writtenFor = tables.remove("written_for");
        seedShift = writtenFor == null ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(writtenFor.getAsString()), LocalDate.now());
        this.tables = tables;
        shiftDates(tables);
    }

    /** A seeded date or date-time ("yyyy-MM-dd[ HH:mm:ss]") moved by the seed's shift; the time of day stays. */
    public String shifted(String seeded) {
        return LocalDate.parse(seeded.substring(0, 10)).plusDays(seedShift) + seeded.substring(10);
    }

    private JsonElement shiftDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                field.setValue(shiftDates(field.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray items = e.getAsJsonArray();
            for (int i = 0; i < items.size(); i++) {
                items.set(i, shiftDates(items.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && DATE.matcher(e.getAsString()).matches()) {
            return new JsonPrimitive(shifted(e.getAsString()));
        }
        return e;
    }

    static Store seeded() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(in).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    /** A table; a name the seed lacks starts empty. */
    public JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** The rows of a table. */
    public List<JsonObject> rows(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    /** The rows whose int field equals the value. */
    public List<JsonObject> where(String table, String field, int value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsInt() == value) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** One page (from 1) of the rows; past the end an empty list. */
    public static JsonArray page(List<JsonObject> rows, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    public JsonObject byId(String table, int id) {
        for (JsonElement e : table(table)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds the row under the next free id and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        int max = 0;
        for (JsonElement e : table(table)) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        row.addProperty("id", max + 1);
        table(table).add(row);
        return row;
    }

    /**
     * A user's mark (collect, like, want-to-go) on an item: the row {user_id, type, article_id,
     * created_at} of the table, or null.
     */
    public JsonObject mark(String table, int userId, String type, int articleId) {
        for (JsonObject row : where(table, "user_id", userId)) {
            if (row.get("type").getAsString().equals(type) && row.get("article_id").getAsInt() == articleId) {
                return row;
            }
        }
        return null;
    }

    /** Sets the mark when it is off and takes it away when it is on; true when it is now on. */
    public boolean toggle(String table, int userId, String type, int articleId) {
        JsonObject row = mark(table, userId, type, articleId);
        if (row != null) {
            table(table).remove(row);
            return false;
        }
        row = new JsonObject();
        row.addProperty("user_id", userId);
        row.addProperty("type", type);
        row.addProperty("article_id", articleId);
        row.addProperty("created_at", now());
        insert(table, row);
        return true;
    }

    /** What other screens show of a user: id, nick_name, img. */
    public JsonObject userBrief(int id) {
        JsonObject user = byId("users", id);
        if (user == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.add("id", user.get("id"));
        o.add("nick_name", user.get("nick_name"));
        o.add("img", user.get("img"));
        return o;
    }

    public JsonObject userByPhone(String phone) {
        for (JsonElement e : table("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : byId("users", id);
    }

    /** Hands out a new token for the user. */
    public String signIn(JsonObject user) {
        String token = randomHex(16);
        tokens.put(token, user.get("id").getAsInt());
        return token;
    }

    /** Ends every token the user holds. */
    public void signOutEverywhere(JsonObject user) {
        tokens.values().removeIf(id -> id == user.get("id").getAsInt());
    }

    /** Issues a new SMS code for the phone: {sms_token, sms_code}. */
    public String[] issueCode(String phone) {
        String[] issued = {randomHex(8), String.format("%06d", RANDOM.nextInt(1000000))};
        smsCodes.put(phone, issued);
        return issued;
    }

    /** The code the phone last received (what its owner reads off the SMS). */
    public String sentCode(String phone) {
        String[] issued = smsCodes.get(phone);
        return issued == null ? null : issued[1];
    }

    /** True when the pair is the one last issued for the phone; a matching code is used up. */
    public boolean useCode(String phone, String smsToken, String smsCode) {
        String[] issued = smsCodes.get(phone);
        if (issued == null || !issued[0].equals(smsToken) || !issued[1].equals(smsCode)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** Newest first by created_at, then by id. */
    public static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort((a, b) -> {
            int byTime = b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString());
            return byTime != 0 ? byTime : b.get("id").getAsInt() - a.get("id").getAsInt();
        });
        return rows;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }
}
