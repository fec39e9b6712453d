/*
 * Wraps the inherited Post, Get, PostFile and DownLoadFile calls for JSON APIs. Callers stage
 * headers with putHeader, form fields with put and, for getToMap, getToString and getToStr, query
 * pairs with putUrl, then call one request method, which passes those shared collections on and
 * clears them right after dispatch. Each reply comes back through an anonymous callback that
 * clears headers and params again and checks the status, msg and data fields of the JSON envelope
 * as the method requires. It then forwards a parsed object, the raw body or a File to the
 * ApiCallback. Failures reach ApiCallback.onError as the HTTP status code text or a fixed
 * network-error message. All requests share the staged fields and result, so staging for one
 * request must be finished by the call that sends it.
 */
package com.melmenia.xmly.utils.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.melmenia.aextreme.afinal.utils.ACache;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each request from accumulated headers, params and URL entries and reports each reply to
 * the callback handed in with its request.
 */
public class ApiHttp extends ApiRequest {
    private Gson gson;
    /**
     * Used only to reach ACache for the post_token value in postToString, getToString and
     * postFile.
     */
    private Context context;
    /**
     * Shared by every pending list or map request: each reply overwrites it just before its own
     * callback reads from it.
     */
    private ApiRequestResult result;
    /**
     * Headers and params build up across put calls and are cleared when the request is sent (and
     * again when its reply or error arrives); set them right before the request they belong to.
     */
    private HttpHeaders headers = new HttpHeaders();
    private HttpParams params = new HttpParams();
    /**
     * Query entries for the GET methods that build URLs, cleared once a URL is built; HashMap
     * gives no fixed order, so pairs may be appended in any order.
     */
    private HashMap<String, Object> queryParams = new HashMap<>();

    /**
     * The context must stay usable for as long as the token-sending methods may be called, since
     * each one looks up ACache with it.
     */
    public ApiHttp(Context context) {
        this.context = context;
    }

    /*************
     ** 添加url ***
     *************/

    public void putUrl(String key, Object val) {
        // A second putUrl with the same key replaces the earlier value, so each key appears at
        // most once in the built URL.
        queryParams.put(key, val);
    }

    /*************
     **  请求头 ***
     *************/
    public void putHeader(String key, String val) {
        headers.put(key, val);
    }

    /*************
     **  请求参数 **
     *************/

    public void put(String key, String val) {
        params.put(key, val);
    }

    /**************
     *    请求     *
     ************/

//    Post list请求
    public void postToList(String url, Object tag, final ApiCallback cb) {
        // Sends the staged headers and params; the callback below runs later, after this method
        // has already cleared them.
        Post(url, tag, headers, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                headers.clear();
                params.clear();
                int status;
                String error, data;
                try {
                    // Only this constructor can throw JSONException. The opt calls below return 0
                    // or an empty string for missing keys, so a body of {} parses with status 0
                    // and with msg and data empty.
                    JSONObject jsonObject = new JSONObject(s);
                    status = jsonObject.optInt("status");
                    error = jsonObject.optString("msg");
                    // optString turns a JSON false into the text "false", which the check below
                    // treats as failure.
                    data = jsonObject.optString("data");
                } catch (JSONException e) {
                    // A body that is not a JSON object ends here with this fixed message, and the
                    // parsed result is never built.
                    cb.onError("-----json数据解析失败--");
                    e.printStackTrace();
                    return;
                }
                // status is handed to ResultToListMap but not tested here; only data decides
                // between success and error. Example: {"status":1,"msg":"bad","data":false}
                // reaches onError with result.getErrors().
                result = ResultToListMap(s, status, error);
                if (data.equals("false")) {
                    cb.onError(result.getErrors());
                } else {
                    cb.onSuccess(result.getListMapObject());
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                // Runs the base StringCallback handling before the shared fields are cleared and
                // the caller is told.
                super.onError(call, response, e);
                headers.clear();
                params.clear();
                int code;
                try {
                    // response may be null here; code() then throws NullPointerException, which
                    // the catch below reports as a network error.
                    code = response.code();
                    // Reports the HTTP status as text; for example, a 404 reply gives "404".
                    cb.onError("" + response.code());
                    Log.e("----onError--->", e.toString() + "\n----onError--code-->" + code);
                } catch (NullPointerException e1) {
                    // With no response object the caller gets this fixed message instead of a
                    // status code.
                    cb.onError("网络错误！");
                    Log.e("----onError--->", "response.code()  返回null ");
                }
            }
        });
        // Cleared as soon as the request is handed off, so the next put calls start from empty
        // collections.
        headers.clear();
        params.clear();
    }
// get list 请求
    public void getToList(String url, Object tag, final ApiCallback cb) {
                // Same parsing and reporting as postToList; queryParams is not applied, so query values
                // must go through params.
                Get(url, tag, headers, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                headers.clear();
                params.clear();
                int status;
                String error, data;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    status = jsonObject.optInt("status");
                    error = jsonObject.optString("msg");
                    data = jsonObject.optString("data");
                } catch (JSONException e) {
                    cb.onError("-----json数据解析失败--");
                    e.printStackTrace();
                    return;
                }
                result = ResultToListMap(s, status, error);
                if (data.equals("false")) {
                    cb.onError(result.getErrors());
                } else {
                    cb.onSuccess(result.getListMapObject());
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                headers.clear();
                params.clear();
                int code;
                try {
                    code = response.code();
                    cb.onError("" + response.code());
                    Log.e("----onError--->", e.toString() + "\n----onError--code-->" + code);
                } catch (NullPointerException e1) {
                    cb.onError("网络错误！");
                    Log.e("----onError--->", "response.code()  返回null ");
                }
            }
        });
        headers.clear();
        params.clear();
    }
//    post map请求
    public void postToMap(String url, Object tag, final ApiCallback cb) {
        Post(url, tag, headers, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                headers.clear();
                params.clear();
                int status;
                String error, data;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    status = jsonObject.optInt("status");
                    error = jsonObject.optString("msg");
                    data = jsonObject.optString("data");
                } catch (JSONException e) {
                    cb.onError("-----json数据解析失败--");
                    e.printStackTrace();
                    return;
                }
                // Parsed with ResultToMap rather than ResultToListMap, yet the success value still
                // comes from getListMapObject, as in the list methods.
                result = ResultToMap(s, status, error);
                if (data.equals("false")) {
                    cb.onError(result.getErrors());
                } else {
                    cb.onSuccess(result.getListMapObject());
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                headers.clear();
                params.clear();

                int code;
                try {
                    code = response.code();
                    cb.onError("" + response.code());
                    Log.e("----onError--->", e.toString() + "\n----onError--code-->" + code);
                } catch (NullPointerException e1) {
                    cb.onError("网络错误！");
                    Log.e("----onError--->", "response.code()  返回null ");
                }
            }
        });
        headers.clear();
        params.clear();
    }

// get map请求
    public void getToMap(String url, Object tag, final ApiCallback cb) {
        // Records whether any pair was appended, so the trim below only runs on a URL this loop
        // extended; without it, the last character of the caller's own URL would be cut.
        boolean hasQuery = false;
        for (Iterator<Map.Entry<String, Object>> it = queryParams.entrySet().iterator(); it.hasNext(); ) {
            hasQuery = true;
            Map.Entry<String, Object> item = it.next();
            url = url.concat(item.getKey() + "=" + item.getValue() + "&");
        }
        // 如果没内容，就不执行切割字符串操作
        if (hasQuery) {
            // 去掉最后一个&字符
            url = url.substring(0, url.length() - 1);
        }
        // Cleared before sending, so the next URL-building call starts empty; headers and params
        // are still staged at this point.
        queryParams.clear();

        Get(url, tag, headers, params, new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                headers.clear();
                params.clear();
                int status;
                String error, data;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    status = jsonObject.optInt("status");
                    error = jsonObject.optString("msg");
                    data = jsonObject.optString("data");

                } catch (JSONException e) {
                    cb.onError("-----json数据解析失败--");
                    e.printStackTrace();
                    return;
                }
                result = ResultToMap(s, status, error);
                if (data.equals("false")) {
                    cb.onError(result.getErrors());
                } else {
                    cb.onSuccess(result.getListMapObject());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                headers.clear();
                params.clear();
                int code;
                try {
                    code = response.code();
                    cb.onError("" + response.code());
                    Log.e("----onError--->", e.toString() + "\n----onError--code-->" + code);
                } catch (NullPointerException e1) {
                    cb.onError("网络错误！");
                    Log.e("----onError--->", "response.code()  返回null ");
                }
            }
        });
        headers.clear();
        params.clear();
    }

// post 返回string 请求
    public void postToString(String url, Object tag, final ApiCallback cb) {
        // The token read from ACache key post_token is added after any caller headers and lasts
        // for this request only, since the headers are cleared on send.
        headers.put("token", ACache.get(context).getAsString("post_token"));
        Post(url, tag, headers, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                headers.clear();
                params.clear();
                int status;
                String error, data;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    status = jsonObject.optInt("status");
                    error = jsonObject.optString("msg");
                    data = jsonObject.optString("data");
                } catch (JSONException e) {
                    cb.onError("-----json数据解析失败--");
                    e.printStackTrace();
                    return;
                }
                // Unlike the list and map methods, status is checked here. A status of 0, which
                // includes a missing status field, reports msg as the error. With any other
                // status, data false also reports msg, and everything else passes the whole body
                // string, not a parsed object, to onSuccess.
                if (status == 0) {
                    cb.onError(error);
                } else {
                    if (data.equals("false")) {
                        cb.onError(error);
                    } else {
                        cb.onSuccess(s);
                    }
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                headers.clear();
                params.clear();

                int code;
                try {
                    code = response.code();
                    cb.onError("" + response.code());
                    Log.e("----onError--->", e.toString() + "\n----onError--code-->" + code);
                } catch (NullPointerException e1) {
                    cb.onError("网络错误！");
                    Log.e("----onError--->", "response.code()  返回null ");
                }
            }
        });
        headers.clear();
        params.clear();
    }

//get 返回string 请求
    public void getToString(String url, Object tag, final ApiCallback cb) {
        boolean hasQuery = false;
        for (Iterator<Map.Entry<String, Object>> it = queryParams.entrySet().iterator(); it.hasNext(); ) {
            hasQuery = true;
            Map.Entry<String, Object> item = it.next();
            url = url.concat(item.getKey() + "=" + item.getValue() + "&");
        }
        // 如果没内容，就不执行切割字符串操作
        if (hasQuery) {
            // 去掉最后一个&字符
            url = url.substring(0, url.length() - 1);
        }
        queryParams.clear();
        // Same token header as postToString, added after the URL has been built from queryParams.
        headers.put("token", ACache.get(context).getAsString("post_token"));
        Get(url, tag, headers, params, new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                headers.clear();
                params.clear();
                queryParams.clear();
                int status;
                String error, data;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    status = jsonObject.optInt("status");
                    error = jsonObject.optString("msg");
                    data = jsonObject.optString("data");
                } catch (JSONException e) {
                    cb.onError("-----json数据解析失败--");
                    e.printStackTrace();
                    return;
                }
                if (status == 0) {
                    cb.onError(error);
                } else {
                    if (data.equals("false")) {
                        cb.onError(error);
                    } else {
                        cb.onSuccess(s);
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                headers.clear();
                params.clear();
                queryParams.clear();
                int code;
                try {
                    code = response.code();
                    cb.onError("" + response.code());
                    Log.e("----onError--->", e.toString() + "\n----onError--code-->" + code);
                } catch (NullPointerException e1) {
                    cb.onError("网络错误！");
                    Log.e("----onError--->", "response.code()  返回null ");
                }
            }
        });
        headers.clear();
        params.clear();
    }

//get 返回string 原样请求
    public void getToStr(String url, Object tag, final ApiCallback cb) {
        boolean hasQuery = false;
        for (Iterator<Map.Entry<String, Object>> it = queryParams.entrySet().iterator(); it.hasNext(); ) {
            hasQuery = true;
            Map.Entry<String, Object> item = it.next();
            url = url.concat(item.getKey() + "=" + item.getValue() + "&");
        }
        // 如果没内容，就不执行切割字符串操作
        if (hasQuery) {
            // 去掉最后一个&字符
            url = url.substring(0, url.length() - 1);
        }
        queryParams.clear();
        // Builds the URL exactly as getToMap does, but sends no token header.
        Get(url, tag, headers, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                headers.clear();
                params.clear();
                // The body is passed through unchecked, so a non-JSON reply or one with data false
                // still counts as success; only transport failures reach onError.
                cb.onSuccess(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                headers.clear();
                params.clear();
                int code;
                try {
                    code = response.code();
                    cb.onError("" + response.code());
                    Log.e("----onError--->", e.toString() + "\n----onError--code-->" + code);
                } catch (NullPointerException e1) {
                    cb.onError("网络错误！");
                    Log.e("----onError--->", "response.code()  返回null ");
                }
            }
        });
        headers.clear();
        params.clear();
    }

//post 返回string 原样请求
    public void postToStr(String url, Object tag, final ApiCallback cb) {
        // Same raw pass-through as getToStr, but queryParams is not applied.
        Post(url, tag, headers, params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                headers.clear();
                params.clear();
                cb.onSuccess(s);
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                headers.clear();
                params.clear();
                int code;
                try {
                    code = response.code();
                    cb.onError("" + response.code());
                    Log.e("----onError--->", e.toString() + "\n----onError--code-->" + code);
                } catch (NullPointerException e1) {
                    cb.onError("网络错误！");
                    Log.e("----onError--->", "response.code()  返回null ");
                }
            }
        });
        headers.clear();
        params.clear();
    }

//    post上传文件

    public void postFile(String url, Object tag, String fileKey, File file, final ApiCallback cb) {
        // Same token header as postToString; any form fields staged with put are sent along with
        // the file.
        headers.put("token", ACache.get(context).getAsString("post_token"));
        // PostFile takes params before headers, the reverse of the argument order used with Post
        // and Get.
        PostFile(url, tag, params, headers, fileKey, file, new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, Response response) {
                headers.clear();
                params.clear();
                // As in postToStr, the body goes to the caller as is, without any envelope check.
                cb.onSuccess(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                headers.clear();
                params.clear();
                int code;
                try {
                    code = response.code();
                    cb.onError("" + response.code());
                    Log.e("----onError--->", e.toString() + "\n----onError--code-->" + code);
                } catch (NullPointerException e1) {
                    cb.onError("网络错误！");
                    Log.e("----onError--->", "response.code()  返回null ");
                }
            }
        });
        headers.clear();
        params.clear();
    }

//下载
    public void downFile(String url, Object tag, final ApiCallback cb) {
        // Uses neither the staged headers nor params and does not clear them, so anything staged
        // stays for the next request.
        DownLoadFile(1, url, tag, new FileCallback() {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                // Success hands over a File rather than a String, so callers must cast the Object
                // accordingly.
                cb.onSuccess(file);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Reports errors the same way as the other methods, but has no staged fields to
                // clear.
                super.onError(call, response, e);
                int code;
                try {
                    code = response.code();
                    cb.onError("" + response.code());
                    Log.e("----onError--->", e.toString() + "\n----onError--code-->" + code);
                } catch (NullPointerException e1) {
                    cb.onError("网络错误！");
                    Log.e("----onError--->", "response.code()  返回null ");
                }
            }
        });
    }
}
