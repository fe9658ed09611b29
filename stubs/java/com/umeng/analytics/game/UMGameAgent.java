/*
 * Stand-in for the Umeng game analytics agent: prints what it is given instead of sending it.
 */
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {

    private static void print(String line) {
        System.out.println("UMGameAgent." + line);
    }

    public static void init(Context context) {
        print("init " + context.getPackageName());
    }

    public static void onResume(Context context) {
        print("onResume");
    }

    public static void onPause(Context context) {
        print("onPause");
    }

    public static void startLevel(String level) {
        print("startLevel " + level);
    }

    public static void finishLevel(String level) {
        print("finishLevel " + level);
    }

    public static void failLevel(String level) {
        print("failLevel " + level);
    }

    public static void pay(double cash, double coin, int source) {
        print("pay cash=" + cash + " coin=" + coin + " source=" + source);
    }

    public static void pay(double cash, String item, int amount, double price, int source) {
        print("pay cash=" + cash + " item=" + item + " amount=" + amount + " price=" + price + " source=" + source);
    }
}
