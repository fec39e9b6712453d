// Stand-in for the OkGo 2.x HTTP library (not served): PUT with a form or multipart body.
package com.lzy.okgo.request;

import okhttp3.Request;

public class PutRequest extends BaseBodyRequest<PutRequest> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(String url) {
        return builder(url).put(generateRequestBody()).build();
    }
}
