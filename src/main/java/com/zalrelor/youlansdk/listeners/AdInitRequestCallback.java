/*
 * Reports the result of an init request: an AdInitInfo on success, or an error message on failure.
 */
package com.zalrelor.youlansdk.listeners;

import com.zalrelor.youlansdk.entity.AdInitInfo;

public interface AdInitRequestCallback {

    void initSuccess(AdInitInfo initInfo);

    void initFailed(String errorMessage);
}
