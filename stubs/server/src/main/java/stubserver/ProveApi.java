/*
 * Replacement backend (stubs/server): identity certification and the bound WeChat account, kept on the
 * user: auth_status 0 not passed (or never applied), 2 under review, 3 passed; id_card_img, fail_reason.
 */
package stubserver;

import com.google.gson.JsonObject;

public class ProveApi {

    static void register(StubServer s) {
        s.api("GET", "prove/result", ProveApi::result);
        s.api("POST", "prove/apply", ProveApi::apply);
        s.api("GET", "prove/check-open-id", ProveApi::checkOpenId);
        s.api("POST", "prove/save-open-id", ProveApi::saveOpenId);
    }

    static Reply result(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String status = user.get("auth_status").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("is_auth", "3".equals(status) ? "1" : "0");
        data.addProperty("auth_status", status);
        data.addProperty("id_card_img", string(user, "id_card_img"));
        data.addProperty("fail_reason", user.has("id_card_img") ? string(user, "fail_reason") : "尚未提交认证");
        return Reply.ok(data);
    }

    /** Applies with an uploaded ID photo; allowed when not passed and not already under review. */
    static Reply apply(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String status = user.get("auth_status").getAsString();
        if ("2".equals(status) || "3".equals(status)) {
            return Reply.error("3".equals(status) ? "已通过认证" : "认证正在审核中");
        }
        String img = c.param("id_card_img", "");
        if (!c.store.files.containsKey(img)) {
            return Reply.error("请上传身份证照片");
        }
        user.addProperty("id_card_img", img);
        user.addProperty("auth_status", 2);
        user.addProperty("fail_reason", "");
        return Reply.ok(true, "提交认证成功");
    }

    static Reply checkOpenId(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        JsonObject data = new JsonObject();
        data.addProperty("open_id", string(user, "open_id"));
        return Reply.ok(data);
    }

    static Reply saveOpenId(Call c) {
        JsonObject user = c.user();
        if (user == null) {
            return Reply.error("请先登录");
        }
        String openId = c.param("open_id", "");
        if (openId.isEmpty() || "null".equals(openId)) {
            return Reply.error("微信授权失败");
        }
        user.addProperty("open_id", openId);
        return Reply.ok(true, "绑定成功");
    }

    private static String string(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
