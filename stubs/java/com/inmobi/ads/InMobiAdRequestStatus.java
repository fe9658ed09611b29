/*
 * Stand-in for the InMobi SDK: why an ad request failed.
 */
package com.inmobi.ads;

import com.inmobi.sdk.InMobiSdk;

public class InMobiAdRequestStatus {

    private final String mStatusCode;
    private final String mMessage;

    InMobiAdRequestStatus(String statusCode, String message) {
        mStatusCode = statusCode;
        mMessage = message;
    }

    /** The failure of a request for placementId, or null when it can be served. */
    static InMobiAdRequestStatus check(long placementId) {
        if (!InMobiSdk.isReady()) {
            return new InMobiAdRequestStatus("SDK_NOT_INITIALIZED", "init was not given a valid account id");
        }
        if (placementId <= 0) {
            return new InMobiAdRequestStatus("REQUEST_INVALID", "invalid placement id " + placementId);
        }
        return null;
    }

    /**
     * Gives a String in this stub, whereas the InMobi SDK gives a StatusCode enum value.
     */
    public String getStatusCode() {
        return mStatusCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
