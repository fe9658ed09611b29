/*
 * Stand-in for the Unity engine's player view: a plain View with the members the activity calls.
 * It prints each message sent to the game and what happens to the view; it draws nothing.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;

/**
 * A plain View in this stub, whereas Unity's UnityPlayer is a FrameLayout that hosts the game's
 * rendering surface.
 */
public class UnityPlayer extends View {

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    public static void UnitySendMessage(String object, String method, String arg) {
        System.out.println("UnitySendMessage " + object + "." + method + "(" + arg + ")");
    }

    public void pause() {
        System.out.println("UnityPlayer pause");
    }

    public void resume() {
        System.out.println("UnityPlayer resume");
    }

    public void quit() {
        System.out.println("UnityPlayer quit");
    }

    public void configurationChanged(Configuration newConfig) {
        System.out.println("UnityPlayer configurationChanged orientation=" + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        System.out.println("UnityPlayer windowFocusChanged " + hasFocus);
    }

    /**
     * Takes every key and motion event it is given (true); false for none.
     */
    public boolean injectEvent(InputEvent event) {
        System.out.println("UnityPlayer injectEvent " + event);
        return event != null;
    }
}
