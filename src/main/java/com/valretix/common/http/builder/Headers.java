/*
 * Collects headers in a builder keyed by name, each name with an ordered list of values, then
 * freezes a copy that Connection reads through toMap.
 */
package com.valretix.common.http.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request headers; a name may carry several values.
 */
public class Headers {

    private final Map<String, List<String>> mHeaders;

    private Headers(Map<String, List<String>> headers) {
        mHeaders = headers;
    }

    public Map<String, List<String>> toMap() {
        return Collections.unmodifiableMap(mHeaders);
    }

    public static class Builder {

        /**
         * LinkedHashMap keeps header names in the order they were first added, which is the order
         * Connection sends them.
         */
        private final Map<String, List<String>> mHeaders = new LinkedHashMap<>();

        public Builder addHeader(String name, String value) {
            // Adding a name twice appends rather than replaces, e.g. addHeader("Accept","a") then
            // addHeader("Accept","b") gives Accept -> [a, b].
            List<String> values = mHeaders.get(name);
            if (values == null) {
                values = new ArrayList<>();
                mHeaders.put(name, values);
            }
            values.add(value);
            return this;
        }

        public Headers build() {
            // Each value list is copied, so later addHeader calls on this builder do not change a
            // Headers already built.
            Map<String, List<String>> copy = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : mHeaders.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            return new Headers(copy);
        }
    }
}
