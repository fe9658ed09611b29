/*
 * User plugin whose only working path is event forwarding. Construction initialises the shared
 * AD4399Sdk with the Activity, and SendEvent hands its arguments straight to AD4399Sdk.SendEvent.
 * login, exit, moreGame, aboutInfo and CountlyLevel do nothing.
 */
package com.ym.sdk.m4399ad;

import android.app.Activity;

import com.ym.sdk.utils.Arrays;
import com.ym.sdk.utils.IUser;

public class AD4399User implements IUser {

    private static String TAG = "edlog_4399ad";

    /**
     * Names that isSupportMethod reports as supported; only SendEvent is listed.
     */
    private String[] supportedmethod = new String[]{"SendEvent"};

    public AD4399User(Activity act) {
        // Creating this plugin sets up the ad SDK, so a second instance re-runs init with its own
        // Activity and replaces the stored one.
        AD4399Sdk.getInstance().init(act);

    }

    @Override
    public void login() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void moreGame() {

    }

    @Override
    public void aboutInfo() {

    }

    @Override
    public void SendEvent(String extraDataType, String dataEnum, String eventname) {
        AD4399Sdk.getInstance().SendEvent(extraDataType, dataEnum, eventname);
    }

    @Override
    public void CountlyLevel(String strBeginEnd, String playerLevel) {

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(this.supportedmethod, methodName);
    }
}
