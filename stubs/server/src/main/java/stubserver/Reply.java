/* Replacement backend (stubs/server): one reply, with the app's envelope helpers. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final int code;
    final String contentType;
    final byte[] body;

    Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    /** Success: status 1 with data (an empty list is []). */
    public static Reply ok(Object data) {
        return ok(data, "success");
    }

    public static Reply ok(Object data, String msg) {
        JsonObject o = envelope(1, msg);
        o.add("data", GSON.toJsonTree(data));
        return json(o);
    }

    /** An app error: HTTP 200, status 0 and the message. */
    public static Reply error(String msg) {
        JsonObject o = envelope(0, msg);
        o.add("data", GSON.toJsonTree(false));
        return json(o);
    }

    public static JsonObject envelope(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    public static Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    /** An HTTP-level failure (404, 500), which the app sees as onError with the code. */
    public static Reply status(int code, String text) {
        return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
