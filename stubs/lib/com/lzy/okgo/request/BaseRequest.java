// Replacement for OkGo 2.x's request base (com.lzy.okgo, not served by Maven Central): holds the
// url and tag, sends the request on okhttp's dispatcher and hands each outcome to the callback on
// the main thread.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    protected Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The okhttp request to send; the callback is given for upload progress. */
    protected abstract Request buildRequest(AbsCallback<?> callback);

    public <T> void execute(final AbsCallback<T> callback) {
        final Handler delivery = OkGo.getInstance().getDelivery();
        Request.Builder builder = buildRequest(callback).newBuilder();
        if (tag != null) {
            builder.tag(tag);
        }
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A request cancelled by its tag (OkGo.cancelTag) reports nothing.
                if (!call.isCanceled()) {
                    deliverError(delivery, callback, call, null, e);
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    deliverError(delivery, callback, call, response,
                            new IOException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                final T result;
                try {
                    result = callback.convertResponse(response);
                } catch (Exception e) {
                    response.close();
                    deliverError(delivery, callback, call, response, e);
                    return;
                }
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result, call, response);
                    }
                });
            }
        });
    }

    private static void deliverError(Handler delivery, final AbsCallback<?> callback, final Call call,
                                     final Response response, final Exception e) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
            }
        });
    }
}
