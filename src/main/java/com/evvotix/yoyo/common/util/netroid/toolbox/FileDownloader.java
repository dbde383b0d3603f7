/*
 * Runs HTTP downloads on a fixed thread pool (at least one thread) and reports each download to
 * its Listener on the main thread. add wraps a request in a DownloadController, records it and
 * queues its download. The worker streams the response body into the file and posts progress as it
 * goes. Every callback passes through the controller's post, so clearAll silences the pending and
 * later callbacks of every recorded download.
 */
package com.evvotix.yoyo.common.util.netroid.toolbox;

import com.evvotix.yoyo.common.util.netroid.Listener;
import com.evvotix.yoyo.common.util.netroid.NetroidError;
import com.evvotix.yoyo.common.util.netroid.RequestQueue;
import com.evvotix.yoyo.common.util.netroid.request.FileDownloadRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/** Downloads files over HTTP, at most parallelTaskCount at a time. */
public class FileDownloader {

    private final RequestQueue queue;
    private final ExecutorService executor;
    private final List<DownloadController> controllers = new ArrayList<>();

    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        this.queue = queue;
        this.executor = queue.newExecutor(parallelTaskCount);
    }

    public FileDownloadRequest buildRequest(String storeFilePath, String url) {
        return new FileDownloadRequest(storeFilePath, url);
    }

    /**
     * Synchronized with clearAll so no controller is queued while the list is being emptied. After
     * clearAll the executor is shut down and execute rejects new work.
     */
    public synchronized DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(buildRequest(storeFilePath, url), listener);
        controllers.add(controller);
        executor.execute(controller::download);
        return controller;
    }

    /** Discards every download and stops the threads. */
    public synchronized void clearAll() {
        for (DownloadController c : controllers) {
            c.discard();
        }
        controllers.clear();
        // Interrupts running downloads and drops queued ones; a dropped download never runs, so
        // its listener gets no callback at all.
        executor.shutdownNow();
    }

    /** One download; once discarded it stops and delivers nothing more. */
    public class DownloadController {
        private final FileDownloadRequest request;
        private final Listener<Void> listener;
        /**
         * Volatile because discard is called on the caller's thread, while the worker and the main
         * thread read the flag.
         */
        private volatile boolean discarded;

        DownloadController(FileDownloadRequest request, Listener<Void> listener) {
            this.request = request;
            this.listener = listener;
        }

        public void discard() {
            discarded = true;
        }

        /**
         * The discarded check runs when the callback reaches the main thread, not when it is
         * posted, so callbacks already queued at discard time are dropped too.
         */
        private void post(Runnable callback) {
            queue.deliver(() -> {
                if (!discarded) callback.run();
            });
        }

        /**
         * Runs on a pool thread. Callbacks come in this order: onPreExecute, any number of
         * onProgressChange, onSuccess or onError, then onFinish.
         */
        void download() {
            post(listener::onPreExecute);
            try {
                request.prepare();
                HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
                for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    conn.disconnect();
                    throw new NetroidError("HTTP " + code + " for " + request.url);
                }
                // This is -1 when the server sends no length, and it is passed on to
                // onProgressChange unchanged.
                final long total = conn.getContentLengthLong();
                long read = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(request.storeFilePath)) {
                    byte[] buf = new byte[8192];
                    // Stops early once discarded; the partly written file stays, and post drops
                    // the onSuccess that follows.
                    for (int n; !discarded && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        read += n;
                        // A copy of read, since the lambda needs an effectively final value. Reads
                        // of 8192, 8192 and 3616 bytes report 8192, 16384 and 20000.
                        final long soFar = read;
                        post(() -> listener.onProgressChange(soFar, total));
                    }
                }
                post(() -> listener.onSuccess(null));
            } catch (NetroidError e) {
                post(() -> listener.onError(e));
            } catch (IOException e) {
                // Failures to connect, read or write the file are wrapped, so listeners see only
                // NetroidError.
                post(() -> listener.onError(new NetroidError(e)));
            }
            post(listener::onFinish);
        }
    }
}
