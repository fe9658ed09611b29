package com.zalrelor.youlansdk.listeners;

import static org.junit.Assert.assertSame;

import com.zalrelor.youlansdk.entity.AdInitInfo;
import com.zalrelor.youlansdk.entity.AdResponse;

import org.junit.Test;

public class ListenersTest {

    @Test
    public void callbacksCarryTheirEntities() {
        Object[] got = new Object[2];
        AdInitRequestCallback init = new AdInitRequestCallback() {
            public void initSuccess(AdInitInfo initInfo) { got[0] = initInfo; }
            public void initFailed(String errorMessage) { }
        };
        AdRequestCallback request = new AdRequestCallback() {
            public void onSuccess(AdResponse response) { got[1] = response; }
            public void onFailed(String errorMessage) { }
        };
        AdInitInfo info = new AdInitInfo();
        AdResponse response = new AdResponse();
        init.initSuccess(info);
        request.onSuccess(response);
        assertSame(info, got[0]);
        assertSame(response, got[1]);
    }
}
