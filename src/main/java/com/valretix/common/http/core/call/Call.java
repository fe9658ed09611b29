/*
 * Binds one Request to the client's executor. execute opens the connection on a pool thread, then
 * reports either the failure or the response to the Callback on that same thread.
 */
package com.valretix.common.http.core.call;

import com.valretix.common.http.builder.Request;
import com.valretix.common.http.core.Response;
import com.valretix.common.http.core.connection.Connection;

import java.util.concurrent.Executor;

/**
 * One request, sent when execute is called.
 */
public class Call {

    private final Request mRequest;
    private final Executor mExecutor;

    public Call(Request request, Executor executor) {
        mRequest = request;
        mExecutor = executor;
    }

    /**
     * Sends the request on a background thread. The response is closed once onResponse returns.
     */
    public void execute(final Callback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    // Any exception while connecting, writing or waiting for the status goes to
                    // onFailure. No Response exists then, so nothing needs closing.
                    response = Connection.open(mRequest);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                // finally closes the response even when onResponse throws; that exception then
                // ends the pool task. Each execute call sends the request again.
                try {
                    callback.onResponse(response);
                } finally {
                    response.close();
                }
            }
        });
    }
}
