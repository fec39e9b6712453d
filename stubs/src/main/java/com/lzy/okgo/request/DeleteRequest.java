// Stand-in for the OkGo 2.x HTTP library (not served): DELETE with a form or multipart body.
package com.lzy.okgo.request;

import okhttp3.Request;

public class DeleteRequest extends BaseBodyRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest(String url) {
        return builder(url).delete(generateRequestBody()).build();
    }
}
