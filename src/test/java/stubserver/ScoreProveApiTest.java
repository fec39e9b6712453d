/*
 * One plain JUnit test that starts its own StubServer inside try/finally, so the server stops even
 * when an assertion fails. It signs in user 1 through the store and inserts a delivery address
 * owned by user 2. It then checks the replies for points exchange and for identity certification.
 * post reduces each reply to "ok" for status 1, or to the refusal message otherwise.
 */
package stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

/** The rules exchanges and certification rest on: whose address, which goods, which states may apply. */
public class ScoreProveApiTest {
    private StubServer server;
    private String token;

    private String post(String path, String form) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + StubServer.API + path))
                .header("token", token).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
        return reply.get("status").getAsInt() == 1 ? "ok" : reply.get("msg").getAsString();
    }

    @Test
    public void exchangeAndApplyRules() throws Exception {
        server = StubServer.start(0);
        try {
            JsonObject user = server.store.byId("users", 1);
            token = server.store.signIn(user);
            JsonObject other = new JsonObject();
            other.addProperty("user_id", 2);
            other.addProperty("name", "阿蜀");
            other.addProperty("phone", "13800000002");
            other.addProperty("address", "昆明市");
            // The new address belongs to user 2, so user 1 may not use it for an exchange.
            int otherId = server.store.insert("deliveries", other).get("id").getAsInt();
            assertEquals("请选择收货地址", post("user/integral-order", "goods_id=2&delivery_id=" + otherId));
            // With goods 99 the reply reports the missing goods even though the address also
            // belongs to another user, so the goods are checked first.
            assertEquals("商品不存在", post("user/integral-order", "goods_id=99&delivery_id=" + otherId));
            // Neither refused exchange took any of user 1's 120 points. user is the same stored
            // object that the server reads.
            assertEquals(120, user.get("integral").getAsInt());

            // An image path with no stored file is refused. Putting bytes under a path in the
            // store's files makes that path count as uploaded.
            assertEquals("请上传身份证照片", post("prove/apply", "id_card_img=/img/not-uploaded.jpg"));
            server.store.files.put("/uploads/id.jpg", new byte[] {1});
            assertEquals("ok", post("prove/apply", "id_card_img=/uploads/id.jpg"));
            // A second application while the first is pending is refused. Setting auth_status to 3
            // makes the server report the user as already certified.
            assertEquals("认证正在审核中", post("prove/apply", "id_card_img=/uploads/id.jpg"));
            user.addProperty("auth_status", 3);
            assertEquals("已通过认证", post("prove/apply", "id_card_img=/uploads/id.jpg"));
        } finally {
            server.stop();
        }
    }
}
