/*
 * Creates Call objects that all share one cached thread pool. newCall either wraps a Request or
 * builds a plain GET from a url, and the Call later runs on that pool.
 */
package com.valretix.common.http;

import com.valretix.common.http.builder.Request;
import com.valretix.common.http.core.call.Call;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's small asynchronous HTTP client over HttpURLConnection. Each call runs on a pooled
 * background thread, and its callback is invoked on that thread.
 */
public class HttpNetClient {

    /**
     * The pool reuses idle threads and makes new ones on demand. Marking them daemon means a
     * pending request never keeps the JVM from exiting.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ValretixAds_HttpNetClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Call newCall(Request request) {
        return new Call(request, mExecutor);
    }

    /**
     * A GET of url with no extra headers.
     */
    public Call newCall(String url) {
        return newCall(new Request.Builder().url(url).build());
    }
}
