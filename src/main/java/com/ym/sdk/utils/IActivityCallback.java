/*
 * Callbacks that YMSDK calls for each activity lifecycle step, activity result, permission result
 * and back press. The tests expect them in lifecycle order.
 */
package com.ym.sdk.utils;

import android.content.Intent;

/**
 * Activity lifecycle calls that YMSDK hands to every registered callback.
 */
public interface IActivityCallback {

    void onCreate();

    void onStart();

    void onResume();

    void onNewIntent(Intent intent);

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPress();
}
