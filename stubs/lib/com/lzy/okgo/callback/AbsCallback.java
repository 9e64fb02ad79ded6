// Replacement for OkGo 2.x's AbsCallback (com.lzy.okgo, not served by Maven Central): base of the
// request callbacks. convertResponse runs on okhttp's thread; every other method on the main thread.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Turns a successful (2xx) response into the result; runs on okhttp's thread. */
    public abstract T convertResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** A non-2xx status (response given) or a failure on the way (response may be null). */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Upload progress of a request body: bytes written, total, fraction 0..1, bytes per second. */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
