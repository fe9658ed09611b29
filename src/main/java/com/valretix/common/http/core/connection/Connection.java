/*
 * Turns a Request into a live HttpURLConnection. It sets the timeouts and method, copies every
 * header value and writes the optional JSON body. It then blocks for the status code and wraps the
 * still-open connection in a Response. On any failure the connection is disconnected and the error
 * rethrown, so a caller only owns a connection it got back.
 */
package com.valretix.common.http.core.connection;

import com.valretix.common.http.builder.Request;
import com.valretix.common.http.core.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Opens an HttpURLConnection for a request, sends its headers and body and waits for the status.
 */
public class Connection {

    public enum Method {
        GET, POST
    }

    /**
     * Both values are in milliseconds: 15 s to connect and 30 s of waiting on each read.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    public static Response open(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(request.method().name());
            for (Map.Entry<String, List<String>> header : request.headers().toMap().entrySet()) {
                for (String value : header.getValue()) {
                    // addRequestProperty keeps repeated values, so a name with two values is sent
                    // twice.
                    conn.addRequestProperty(header.getKey(), value);
                }
            }
            if (request.content() != null) {
                byte[] body = request.content().getBytes();
                conn.setDoOutput(true);
                // This is set after the headers, so it replaces any Content-Type the request
                // carried.
                conn.setRequestProperty("Content-Type", request.content().getContentType());
                // The exact byte count is declared up front, so the body is streamed with that
                // Content-Length instead of being buffered; it must equal what is written below.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode blocks until the status line arrives or the read timeout fires.
            return new Response(conn, conn.getResponseCode());
        } catch (IOException | RuntimeException e) {
            conn.disconnect();
            throw e;
        }
    }
}
