// Replacement for OkGo 2.x's GetRequest (com.lzy.okgo, not served by Maven Central): a GET of the url.
package com.lzy.okgo.request;

import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest(AbsCallback<?> callback) {
        return new Request.Builder().url(url).get().build();
    }
}
