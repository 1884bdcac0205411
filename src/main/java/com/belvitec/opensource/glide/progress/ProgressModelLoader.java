/*
 * Glide stream loader that downloads a URL string with a shared OkHttp client and wraps the
 * response body in a counting stream. Each read reports the running byte count, the declared
 * length and an end flag to the listener given at construction. Glide calls loadData to get the
 * stream and cleanup to close it. cancel aborts the call that is in flight, and getId returns the
 * URL, so the URL alone identifies the load.
 */
package com.belvitec.opensource.glide.progress;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Glide加载网络图片(url),下载过程中把进度报告给ProgressListener。
 * 用法:Glide.with(x).using(new ProgressModelLoader(listener)).load(url)
 */
public class ProgressModelLoader implements StreamModelLoader<String> {
    /**
     * Every loader instance shares this one client, so they reuse its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final ProgressListener listener;

    public ProgressModelLoader(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private Call call;
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                call = client.newCall(new Request.Builder().url(model).build());
                Response response = call.execute();
                // A failed response is closed here because its body is never handed to Glide, and
                // the exception marks the load as failed.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                // OkHttp reports -1 when the length is unknown, and listeners then receive -1 as
                // the content length.
                final long contentLength = response.body().contentLength();
                stream = new FilterInputStream(response.body().byteStream()) {
                    private long bytesRead;

                    @Override
                    public int read() throws IOException {
                        int b = super.read();
                        // A single-byte read counts as one byte; a result of -1 counts as the end
                        // of the stream.
                        report(b == -1 ? -1 : 1);
                        return b;
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int count) throws IOException {
                        int n = super.read(buffer, offset, count);
                        report(n);
                        return n;
                    }

                    private void report(int n) {
                        // Results of 0 or -1 add nothing, and only -1 sets done; reads of 8192,
                        // 8192 and 1000 followed by -1 report 8192, 16384 and 17384, then 17384
                        // with done true.
                        if (n > 0) {
                            bytesRead += n;
                        }
                        if (listener != null) {
                            listener.update(bytesRead, contentLength, n == -1);
                        }
                    }
                };
                return stream;
            }

            @Override
            public void cleanup() {
                // stream stays null when loadData failed before wrapping the body, so there is
                // nothing to close.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public String getId() {
                return model;
            }

            @Override
            public void cancel() {
                // Glide may cancel before loadData has created the call, which is why call can
                // still be null.
                if (call != null) {
                    call.cancel();
                }
            }
        };
    }
}
