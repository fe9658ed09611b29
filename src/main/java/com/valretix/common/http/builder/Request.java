/*
 * Holds a request built through Request.Builder. Call carries it to the executor, and
 * Connection.open reads its url, method, headers and content to send it.
 */
package com.valretix.common.http.builder;

import com.valretix.common.http.core.connection.Connection;
import com.valretix.common.http.core.io.JsonContent;

/**
 * An HTTP request: url, method (GET unless set), headers and an optional JSON body.
 */
public class Request {

    private final String mUrl;
    private final Connection.Method mMethod;
    private final Headers mHeaders;
    private final JsonContent mContent;

    private Request(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        // The headers builder is frozen here, so headers added to it after build() do not reach
        // this request.
        mHeaders = builder.mHeaders.build();
        mContent = builder.mContent;
    }

    public String url() {
        return mUrl;
    }

    public Connection.Method method() {
        return mMethod;
    }

    public Headers headers() {
        return mHeaders;
    }

    public JsonContent content() {
        return mContent;
    }

    public static class Builder {

        /**
         * Nothing checks the url here; a null or malformed url only fails in Connection.open, and
         * Call reports that through Callback.onFailure.
         */
        private String mUrl;
        private Connection.Method mMethod = Connection.Method.GET;
        private Headers.Builder mHeaders = new Headers.Builder();
        private JsonContent mContent;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder method(Connection.Method method) {
            mMethod = method;
            return this;
        }

        /**
         * This replaces the whole headers builder, so pass one that is already filled; the request
         * copies it when build() runs.
         */
        public Builder headers(Headers.Builder headers) {
            mHeaders = headers;
            return this;
        }

        public Builder content(JsonContent content) {
            mContent = content;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
