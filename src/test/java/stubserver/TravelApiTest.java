/*
 * Plain JUnit tests of spots, guides and travel notes against a StubServer, with two users signed
 * in through the store. Here the token travels in the form or the query string rather than in a
 * header. send takes a path below the server root and posts only when a form is given. It
 * therefore serves both the JSON API, through api, and the HTML pages.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's rules for spots, guides and travel notes: who sees a note, what a post needs, the H5 pages. */
public class TravelApiTest {
    private StubServer server;
    private String token1, token2;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        token1 = server.store.signIn(server.store.byId("users", 1));
        token2 = server.store.signIn(server.store.byId("users", 2));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpResponse<String> send(String path, String form) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(server.baseUrl() + path));
        // A null form means GET, while an empty form still posts.
        if (form != null) {
            b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    private JsonObject api(String path, String form) throws Exception {
        return JsonParser.parseString(send(StubServer.API + path, form).body()).getAsJsonObject();
    }

    /**
     * img is left empty. The title and content are URL-encoded because they hold non-ASCII text
     * and markup.
     */
    private static String note(String token, String title, String content) {
        return "token=" + token + "&title=" + URLEncoder.encode(title, StandardCharsets.UTF_8)
                + "&img=&content=" + URLEncoder.encode(content, StandardCharsets.UTF_8);
    }

    @Test
    public void aNoteNeedsALoginATitleAndContentAndOnlyItsAuthorSeesItInReview() throws Exception {
        // An empty token counts as not logged in, and a blank title is refused.
        assertEquals(0, api("travel/note", note("", "标题", "正文")).get("status").getAsInt());
        assertEquals(0, api("travel/note", note(token1, " ", "正文")).get("status").getAsInt());
        // The server takes the note's img from the first img src in the content, and its desc from
        // the text between the tags.
        JsonObject posted = api("travel/note", note(token1, "新游记", "<img src=/uploads/a.jpg><br/>好玩<br/>"))
                .getAsJsonObject("data");
        assertEquals("/uploads/a.jpg", posted.get("img").getAsString());
        assertEquals("好玩", posted.get("desc").getAsString());
        // The author's list shows the new note, while the other user's list leaves it out but
        // still shows an existing note.
        assertTrue(api("travel/note?token=" + token1, null).toString().contains("新游记"));
        String others = api("travel/note?token=" + token2, null).toString();
        assertTrue(!others.contains("新游记") && others.contains("峨眉山看云海"));
        // Collecting an unknown note id is refused.
        assertEquals(0, api("travel/note-change-collect?id=99&token=" + token1, null).get("status").getAsInt());
    }

    @Test
    public void searchAndSpotDetailsAndPages() throws Exception {
        // The reply is compared whole, so it fixes both which spot this keyword finds and the
        // three fields that a search row carries.
        assertEquals("[{\"id\":4,\"title\":\"乐山大佛\",\"city_id\":102}]",
                api("travel/search?keyword=BUDDHA&page=0", null).get("data").toString());
        assertEquals(0, api("travel/detail?id=99", null).get("status").getAsInt());
        // An unknown spot id gives status 0, and spot 1 has two points_intro entries.
        assertEquals(2, api("travel/detail?id=1", null).getAsJsonObject("data").getAsJsonArray("points_intro").size());
        assertTrue(send("/home/city/guide?id=1", null).body().contains("惠陵"));
        assertTrue(send("/home/travel/raider_detail?id=3", null).body().contains("跷脚牛肉"));
        // The HTML pages answer an unknown note id with HTTP 404 rather than a JSON refusal.
        assertEquals(404, send("/home/travel/note_detail?id=99", null).statusCode());
    }
}
