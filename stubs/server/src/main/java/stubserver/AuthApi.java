/* Replacement backend (stubs/server): SMS codes, register, login, password change. */
package stubserver;

import com.google.gson.JsonObject;

public class AuthApi {
    static final String NO_ACCOUNT = "帐号不存在或被禁用";
    static final String WRONG_INFO = "信息填写有误,请检查后重试";

    static void register(StubServer s) {
        s.api("GET", "auth/code", AuthApi::code);
        s.api("POST", "auth/register", AuthApi::signUp);
        s.api("POST", "auth/change-password", AuthApi::changePassword);
        s.api("POST", "auth/login", AuthApi::login);
    }

    /**
     * Sends a new code to the phone (here the console stands in for the SMS gateway) and hands back
     * only its token; register and password change check the code.
     */
    static Reply code(Call c) {
        String phone = c.param("phone", "").trim();
        if (!phone.matches("\\d{5,15}")) {
            return Reply.error("手机号格式不正确");
        }
        String[] issued = c.store.issueCode(phone);
        System.out.println("SMS to " + phone + ": " + issued[1]);
        JsonObject data = new JsonObject();
        data.addProperty("sms_token", issued[0]);
        return Reply.ok(data, "发送成功");
    }

    static Reply signUp(Call c) {
        String phone = c.param("phone", "").trim();
        String password = c.param("password", "");
        if (!c.store.useCode(phone, c.param("sms_token", ""), c.param("sms_code", ""))) {
            return Reply.error("验证码错误");
        }
        if (c.store.userByPhone(phone) != null) {
            return Reply.error("该手机号已注册");
        }
        if (password.length() < 6) {
            return Reply.error("密码不能少于6位");
        }
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("nick_name", "用户" + phone.substring(phone.length() - 4));
        user.addProperty("img", "");
        user.addProperty("sex", "1");
        user.addProperty("integral", 0);
        user.addProperty("check_days", 0);
        user.addProperty("auth_status", 0);
        user.add("open_id", null);
        user.addProperty("service_token", c.param("service_token", ""));
        c.store.insert("users", user);
        return withUrl(publicUser(user), "注册成功");
    }

    static Reply changePassword(Call c) {
        String phone = c.param("phone", "").trim();
        String password = c.param("password", "");
        if (!c.store.useCode(phone, c.param("sms_token", ""), c.param("sms_code", ""))) {
            return Reply.error("验证码错误");
        }
        JsonObject user = c.store.userByPhone(phone);
        if (user == null) {
            return Reply.error(NO_ACCOUNT);
        }
        if (password.length() < 6) {
            return Reply.error("密码不能少于6位");
        }
        user.addProperty("password", password);
        c.store.signOutEverywhere(user);
        return withUrl(publicUser(user), "修改成功");
    }

    static Reply login(Call c) {
        JsonObject user = c.store.userByPhone(c.param("phone", "").trim());
        if (user == null) {
            return Reply.error(NO_ACCOUNT);
        }
        if (!user.get("password").getAsString().equals(c.param("password", ""))) {
            return Reply.error(WRONG_INFO);
        }
        user.addProperty("service_token", c.param("service_token", ""));
        JsonObject data = new JsonObject();
        data.addProperty("token", c.store.signIn(user));
        data.add("user", publicUser(user));
        return Reply.ok(data, "登录成功");
    }

    /** The user as replies show it: no password, no push id. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject u = user.deepCopy();
        u.remove("password");
        u.remove("service_token");
        return u;
    }

    /** Register and password change: the app shows the top-level url field as the message. */
    private static Reply withUrl(JsonObject data, String message) {
        JsonObject o = Reply.envelope(1, message);
        o.add("data", data);
        o.addProperty("url", message);
        return Reply.json(o);
    }
}
