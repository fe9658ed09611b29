/*
 * Keeps the user plugins that init loads from PluginFactory type 1. Each game call goes to every
 * plugin, in list order, that implements IUser and whose isSupportMethod accepts the call's name.
 * Entries that are not IUser are skipped. exit works differently: when no plugin takes it, the
 * activity held by YMSDK is finished and the process is killed.
 */
package com.ym.sdk.plugins;

import android.app.Activity;
import android.util.Log;

import com.ym.sdk.YMSDK;
import com.ym.sdk.utils.IUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the game's user calls to every user plugin (type 1) that supports the method.
 */
public class YMUser {

    private static YMUser instance;
    private List<Object> plugins = new ArrayList<Object>();

    private YMUser() {
    }

    public static YMUser getInstance() {
        if (instance == null) {
            instance = new YMUser();
        }
        return instance;
    }

    /**
     * Builds the user plugins through PluginFactory; called by YMSDK.init.
     */
    @SuppressWarnings("unchecked")
    public void init() {
        Object list = PluginFactory.getInstance().initPlugin(1);
        plugins = list != null ? (List<Object>) list : new ArrayList<Object>();
        Log.d("YMMID", "user plugins: " + plugins);
    }

    /**
     * Builds a fresh list on every call, so isSupportMethod is asked each time and its answer is
     * never cached.
     */
    private List<IUser> supporting(String method) {
        List<IUser> users = new ArrayList<IUser>();
        for (Object plugin : plugins) {
            if (plugin instanceof IUser && ((IUser) plugin).isSupportMethod(method)) {
                users.add((IUser) plugin);
            }
        }
        return users;
    }

    /**
     * Ends the game when no plugin shows its own exit.
     */
    public void exit() {
        List<IUser> users = supporting("exit");
        for (IUser user : users) {
            user.exit();
        }
        Activity activity = YMSDK.getInstance().getContext();
        // The fallback runs only when no plugin took exit. With a null context nothing ends at all
        // and the game keeps running.
        if (users.isEmpty() && activity != null) {
            Log.d("YMMID", "no exit plugin, game ends");
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void moreGame() {
        for (IUser user : supporting("moreGame")) {
            user.moreGame();
        }
    }

    public void aboutInfo() {
        for (IUser user : supporting("aboutInfo")) {
            user.aboutInfo();
        }
    }

    public void SendEvent(String type, String event, String value) {
        for (IUser user : supporting("SendEvent")) {
            user.SendEvent(type, event, value);
        }
    }

    public void CountlyLevel(String strBeginEnd, String playerLevel) {
        for (IUser user : supporting("CountlyLevel")) {
            user.CountlyLevel(strBeginEnd, playerLevel);
        }
    }
}
