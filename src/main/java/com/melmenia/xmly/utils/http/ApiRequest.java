package com.melmenia.xmly.utils.http;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The OkGo requests ApiHttp sends, and the reply parsers of its list and map methods.
 * Headers and params are copied into the request, so the caller may clear its own objects later.
 */
public class ApiRequest {

    public void Post(String url, Object tag, HttpHeaders headers, HttpParams params, StringCallback cb) {
        OkGo.post(url).tag(tag).headers(headers).params(params).execute(cb);
    }

    public void Get(String url, Object tag, HttpHeaders headers, HttpParams params, StringCallback cb) {
        OkGo.get(url).tag(tag).headers(headers).params(params).execute(cb);
    }

    /** Multipart POST with the file under fileKey. */
    public void PostFile(String url, Object tag, HttpParams params, HttpHeaders headers, String fileKey, File file,
                         StringCallback cb) {
        OkGo.post(url).tag(tag).headers(headers).params(params).params(fileKey, file).execute(cb);
    }

    /** GET of a file into the callback's folder; mode 1 is the only one in use. */
    public void DownLoadFile(int mode, String url, Object tag, FileCallback cb) {
        OkGo.get(url).tag(tag).execute(cb);
    }

    /** data as a list of maps (an object gives a list of one). */
    public ApiRequestResult ResultToListMap(String json, int status, String msg) {
        List<Object> list = new ArrayList<>();
        try {
            Object data = new JSONObject(json).opt("data");
            if (data instanceof JSONArray) {
                list = toList((JSONArray) data);
            } else if (data instanceof JSONObject) {
                list.add(toMap((JSONObject) data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ApiRequestResult(msg, list);
    }

    /** data as a map (empty when it is not an object). */
    public ApiRequestResult ResultToMap(String json, int status, String msg) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            if (data != null) {
                map = toMap(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ApiRequestResult(msg, map);
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toJava(object.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.get(i)));
        }
        return list;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }
}
