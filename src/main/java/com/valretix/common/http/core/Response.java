/*
 * Wraps an opened HttpURLConnection and its status code. Call hands it to onResponse and
 * disconnects it right after, so the body must be read inside that callback. getBody decodes and
 * caches the text, while toStream gives the raw success stream.
 */
package com.valretix.common.http.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The answer to a call: status code, headers (names case-insensitive) and a body that is read
 * either once as text (getBody) or as a stream (toStream).
 */
public class Response {

    private final HttpURLConnection mConnection;
    private final int mCode;
    private String mBody;
    /**
     * Set before reading, so a failed read is never retried: later calls return null at once.
     */
    private boolean mBodyRead;

    public Response(HttpURLConnection connection, int code) {
        mConnection = connection;
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public Map<String, List<String>> getHeaders() {
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : mConnection.getHeaderFields().entrySet()) {
            // getHeaderFields lists the status line under a null key. It is skipped because the
            // case-insensitive TreeMap comparator cannot compare null.
            if (entry.getKey() != null) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }
        return Collections.unmodifiableMap(headers);
    }

    /**
     * The body as UTF-8 text, read on first use and kept; null when it cannot be read.
     */
    public synchronized String getBody() {
        // The synchronized method and the flag together make concurrent callers read the stream
        // once, and all of them get the same string.
        if (!mBodyRead) {
            mBodyRead = true;
            try {
                // Statuses of 400 and up deliver their body on the error stream. getErrorStream
                // can return null when there is no body, which leaves mBody null.
                InputStream in = mCode >= 400 ? mConnection.getErrorStream() : mConnection.getInputStream();
                if (in != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    // The bytes are always decoded as UTF-8, whatever charset the server declares.
                    mBody = new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                mBody = null;
            }
        }
        return mBody;
    }

    /**
     * The body as a stream; throws for an error status (4xx, 5xx).
     */
    public InputStream toStream() throws IOException {
        return mConnection.getInputStream();
    }

    /**
     * The Content-Length of the body, -1 when the server sent none.
     */
    public int getContentLength() {
        return mConnection.getContentLength();
    }

    public void close() {
        // Call invokes this after onResponse returns. getBody still returns its text afterwards if
        // it had already read it.
        mConnection.disconnect();
    }
}
