/*
 * Receives the result of an ad request: an AdResponse on success, or an error message on failure.
 */
package com.zalrelor.youlansdk.listeners;

import com.zalrelor.youlansdk.entity.AdResponse;

public interface AdRequestCallback {

    void onSuccess(AdResponse response);

    void onFailed(String errorMessage);
}
