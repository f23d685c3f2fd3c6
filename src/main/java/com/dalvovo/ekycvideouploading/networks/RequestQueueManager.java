/*
 * Keeps one Volley RequestQueue for the process, built on the first getInstance call with a disk
 * cache under the app's cache directory and a network stack that can wrap the stream an upload
 * body is written to. For a SimpleMultiPartRequest with a progress listener, that stream becomes a
 * ProgressOutputStream, which splits each write into chunks of at most 8192 bytes and reports the
 * running byte count after each chunk. Every other request writes through the stack's stream
 * unchanged.
 */
package com.dalvovo.ekycvideouploading.networks;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.dalvovo.ekycvideouploading.volley.Request;
import com.dalvovo.ekycvideouploading.volley.Response;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One request queue for the whole module, started on first use with the application context.
 * The progress listener of a multipart upload hears each chunk of its body written to the
 * connection (not in streaming mode, so that a 401 reply to an upload still reaches the module as
 * an AuthFailureError).
 */
public class RequestQueueManager {
    /**
     * Subfolder of the app's cache directory that holds the disk cache.
     */
    private static final String CACHE_DIR = "ekyc_volley";

    private static RequestQueueManager instance;

    private final RequestQueue requestQueue;

    private RequestQueueManager(Context context) {
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        // start() launches the queue's dispatchers; requests added before it would wait in the
        // queue.
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new UploadProgressStack()));
        requestQueue.start();
    }

    /**
     * Synchronized, so two threads calling it first at once still build a single queue. Only the
     * application context is kept, so the singleton holds no activity, and the context given on
     * later calls is ignored.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Hands a module request to the Volley queue; this works because the module's Request extends
     * Volley's Request.
     */
    public <T> com.android.volley.Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    private static class UploadProgressStack extends HurlStack {
        @Override
        protected OutputStream createOutputStream(com.android.volley.Request<?> request, HttpURLConnection connection, int length) throws IOException {
            // Only multipart requests can carry a progress listener, so all others skip the
            // wrapping.
            if (!(request instanceof SimpleMultiPartRequest)) {
                return super.createOutputStream(request, connection, length);
            }
            Response.ProgressListener listener = ((SimpleMultiPartRequest) request).getOnProgressListener();
            OutputStream out = super.createOutputStream(request, connection, length);
            // With no listener the plain stream is returned and nothing is counted.
            return listener == null ? out : new ProgressOutputStream(out, length, listener);
        }
    }

    /**
     * Writes in chunks and reports the running total after each one.
     */
    private static class ProgressOutputStream extends FilterOutputStream {
        private static final int CHUNK = 8192;
        private final long total;
        private final Response.ProgressListener listener;
        /**
         * Running total shared by both write methods, so mixed single-byte and array writes add
         * up.
         */
        private long written;

        ProgressOutputStream(OutputStream out, long total, Response.ProgressListener listener) {
            super(out);
            this.total = total;
            this.listener = listener;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            written++;
            listener.onProgress(written, total);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Example: len 20000 from off 0 writes 8192, 8192, then 3616 bytes and reports 8192,
            // 16384, then 20000 out of total.
            int end = off + len;
            while (off < end) {
                int count = Math.min(CHUNK, end - off);
                out.write(b, off, count);
                off += count;
                written += count;
                listener.onProgress(written, total);
            }
        }
    }
}
