// Replacement for OkGo 2.x's PostRequest (com.lzy.okgo, not served by Maven Central): a POST whose
// body is the upJson text (application/json;charset=utf-8), or multipart/form-data (string params as
// fields, file params as file parts) when isMultipart(true) or a file is given, or else a form.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest extends BaseRequest<PostRequest> {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private String json;
    private boolean multipart;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest isMultipart(boolean isMultipart) {
        this.multipart = isMultipart;
        return this;
    }

    public PostRequest params(String key, int value) {
        params.put(key, String.valueOf(value));
        return this;
    }

    public PostRequest params(String key, File file) {
        filesOf(key).add(file);
        return this;
    }

    public PostRequest addFileParams(String key, List<File> files) {
        filesOf(key).addAll(files);
        return this;
    }

    private List<File> filesOf(String key) {
        List<File> files = fileParams.get(key);
        if (files == null) {
            files = new ArrayList<>();
            fileParams.put(key, files);
        }
        return files;
    }

    @Override
    protected Request buildRequest(AbsCallback<?> callback) {
        RequestBody body;
        // In this stub, multipart is checked before upJson, so a request with a file or
        // isMultipart(true) plus upJson text sends only the multipart form and drops the JSON.
        // OkGo 2.x sends the upJson text whenever it is set.
        if (multipart || !fileParams.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, List<File>> param : fileParams.entrySet()) {
                for (File file : param.getValue()) {
                    builder.addFormDataPart(param.getKey(), file.getName(),
                            RequestBody.create(mediaTypeOf(file), file));
                }
            }
            body = builder.build();
        } else if (json != null) {
            body = RequestBody.create(JSON, json);
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.add(param.getKey(), param.getValue());
            }
            body = builder.build();
        }
        return new Request.Builder().url(url).post(new ProgressBody(body, callback)).build();
    }

    private static MediaType mediaTypeOf(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? MediaType.parse(type) : OCTET_STREAM;
    }

    /** Passes the body through and reports upProgress on the main thread, at most every 100 ms. */
    private static class ProgressBody extends RequestBody {

        private final RequestBody body;
        private final AbsCallback<?> callback;

        ProgressBody(RequestBody body, AbsCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = System.currentTimeMillis();
            ForwardingSink counting = new ForwardingSink(sink) {
                long written;
                long lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 100 || written == total) {
                        lastReport = now;
                        report(written, total, now - start > 0 ? written * 1000 / (now - start) : written);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            buffered.flush();
        }

        private void report(final long current, final long total, final long speed) {
            OkGo.getInstance().getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    callback.upProgress(current, total, total > 0 ? (float) current / total : 0f, speed);
                }
            });
        }
    }
}
