/* Replacement backend (stubs/server): file upload, and the uploaded files served back on any host. */
package stubserver;

import com.google.gson.JsonObject;

import java.net.URLConnection;

public class FileApi {
    static void register(StubServer s) {
        s.api("POST", "file/upload", FileApi::upload);
        s.route("GET", "/uploads/.+", FileApi::download);
    }

    /** Reply read at the top level, not under data: url (absolute) and uri (path from /). */
    static Reply upload(Call c) {
        if (c.user() == null) {
            return Reply.error("请先登录");
        }
        Call.Part part = c.file("file");
        if (part == null || part.data.length == 0) {
            return Reply.error("没有上传文件");
        }
        String name = part.fileName;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String uri = "/uploads/" + Store.randomHex(8) + ext;
        c.store.files.put(uri, part.data);
        JsonObject o = Reply.envelope(1, "上传成功");
        o.addProperty("url", "http://" + c.host + uri);
        o.addProperty("uri", uri);
        return Reply.json(o);
    }

    static Reply download(Call c) {
        String uri = c.pathParam(0);
        byte[] data = c.store.files.get(uri);
        if (data == null) {
            return Reply.status(404, "no such file");
        }
        String type = URLConnection.guessContentTypeFromName(uri);
        return Reply.bytes(type != null ? type : "application/octet-stream", data);
    }
}
