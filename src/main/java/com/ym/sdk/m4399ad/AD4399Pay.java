/*
 * Payment plugin whose constructor and pay do nothing; isSupportMethod answers false for every
 * method name.
 */
package com.ym.sdk.m4399ad;

import android.app.Activity;

import com.ym.sdk.utils.IPay;

public class AD4399Pay implements IPay {

    private static String TAG = "edlog_4399ad";


    public AD4399Pay(Activity act) {

    }


    @Override
    public void pay(String index) {

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
