/*
 * Carries a JSON string as a request body, giving Connection its UTF-8 bytes and content type.
 */
package com.valretix.common.http.core.io;

import java.nio.charset.StandardCharsets;

/**
 * A JSON request body, sent as UTF-8.
 */
public class JsonContent {

    private final String mJson;

    public JsonContent(String json) {
        // null becomes an empty body of zero bytes.
        mJson = json == null ? "" : json;
    }

    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    public byte[] getBytes() {
        return mJson.getBytes(StandardCharsets.UTF_8);
    }
}
