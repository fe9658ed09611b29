/*
 * Contract for user plugins. Before each call it forwards, YMUser asks isSupportMethod with the
 * exact method name, such as "exit" or "SendEvent".
 */
package com.ym.sdk.utils;

/**
 * A user plugin (type 1 in plugin_config.xml), built with an (Activity) constructor. YMUser hands
 * a call on only when isSupportMethod returns true for the method's name.
 */
public interface IUser {

    void login();

    void exit();

    void moreGame();

    void aboutInfo();

    void SendEvent(String extraDataType, String dataEnum, String eventname);

    void CountlyLevel(String strBeginEnd, String playerLevel);

    boolean isSupportMethod(String methodName);
}
