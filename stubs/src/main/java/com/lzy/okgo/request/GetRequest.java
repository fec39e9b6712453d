// Stand-in for the OkGo 2.x HTTP library (not served): GET, params appended to the URL as an encoded query.
package com.lzy.okgo.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(String url) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                char last = sb.charAt(sb.length() - 1);
                if (sb.indexOf("?") < 0) {
                    sb.append('?');
                } else if (last != '?' && last != '&') {
                    sb.append('&');
                }
                sb.append(encode(entry.getKey())).append('=').append(encode(value));
            }
        }
        return builder(sb.toString()).get().build();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
