/*
 * Runs one HTTP GET per download call on OkHttp's dispatcher and streams the body to a file named
 * after the URL's last path segment, in the given folder under external storage. Progress is
 * reported as a percentage while bytes arrive, followed by success with the path or by failure.
 * One shared instance and client serve all calls, and an existing file of the same name is
 * overwritten.
 */
package com.talrotia.gameclubandroid.tool;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file with OkHttp, off the main thread, into a folder of external storage under the
 * URL's file name. The listener is called on OkHttp's thread.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public interface OnDownloadListener {
        void onDownloadSuccess(String filePath);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    /**
     * Synchronized so threads racing on first use still share a single instance and its
     * OkHttpClient.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(String url, String saveDir, final OnDownloadListener listener) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, before any
        // request is made.
        HttpUrl httpUrl = HttpUrl.get(url);
        final File file = new File(new File(Environment.getExternalStorageDirectory(), saveDir),
                httpUrl.pathSegments().get(httpUrl.pathSize() - 1));
        okHttpClient.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status reports failure without creating or touching the file.
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed();
                        return;
                    }
                    // Creates the folder on first use; an existing folder is left as it is.
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the length is unknown; then no progress is
                    // reported, only the final result.
                    long total = response.body().contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream is = response.body().byteStream();
                         OutputStream fos = new FileOutputStream(file)) {
                        for (int len; (len = is.read(buf)) != -1; ) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Computed in long, so large files do not overflow before the
                            // division; 4096 of 8192 bytes gives 50.
                            if (total > 0) listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                    // Runs after try-with-resources has closed the file, so the path points at the
                    // complete content.
                    listener.onDownloadSuccess(file.getAbsolutePath());
                } catch (IOException e) {
                    // A partly written file is no APK.
                    file.delete();
                    listener.onDownloadFailed();
                } finally {
                    // Closes the response on every path, including the early return for a bad
                    // status.
                    response.close();
                }
            }
        });
    }
}
