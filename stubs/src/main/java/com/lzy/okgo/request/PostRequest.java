// Stand-in for the OkGo 2.x HTTP library (not served): POST with a form or multipart body.
package com.lzy.okgo.request;

import okhttp3.Request;

public class PostRequest extends BaseBodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(String url) {
        return builder(url).post(generateRequestBody()).build();
    }
}
