// Replacement for OkGo 2.x's StringCallback (com.lzy.okgo, not served by Maven Central): the
// response body as text.
package com.lzy.okgo.callback;

import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(Response response) throws Exception {
        return response.body().string();
    }
}
