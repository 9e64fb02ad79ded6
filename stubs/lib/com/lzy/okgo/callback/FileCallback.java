// Replacement for OkGo 2.x's FileCallback (com.lzy.okgo, not served by Maven Central): writes the
// response body into destFileDir/destFileName and reports the download progress.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Writes only to destFileDir/destFileName. In this stub a null directory or name makes a File
 * constructor throw NullPointerException, which BaseRequest passes to onError. OkGo 2.x instead
 * falls back to its default download folder and to a file name taken from the response.
 */
public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** Bytes written so far, total (-1 when unknown), fraction 0..1, bytes per second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    @Override
    public File convertResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        long start = System.currentTimeMillis();
        long lastReport = 0;
        long reported = 0;
        long written = 0;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 100) {
                    lastReport = now;
                    reported = written;
                    postProgress(written, total, speed(written, start));
                }
            }
            out.flush();
            if (reported != written) {
                postProgress(written, total, speed(written, start));
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    private static long speed(long bytes, long start) {
        long millis = System.currentTimeMillis() - start;
        return millis > 0 ? bytes * 1000 / millis : bytes;
    }

    private void postProgress(final long current, final long total, final long speed) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(current, total, total > 0 ? (float) current / total : 0f, speed);
            }
        });
    }
}
