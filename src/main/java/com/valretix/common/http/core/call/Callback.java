package com.valretix.common.http.core.call;

import com.valretix.common.http.core.Response;

/**
 * Result of an asynchronous call, delivered on the client's background thread.
 */
public interface Callback {

    /**
     * The server answered, with any status code.
     */
    void onResponse(Response response);

    /**
     * No answer: bad url, connection refused, timeout or a broken transfer.
     */
    void onFailure(Exception e);
}
