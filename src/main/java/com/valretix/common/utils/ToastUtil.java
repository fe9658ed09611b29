/*
 * Shows a short toast on the main thread whatever thread the caller is on.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts on the main thread, from any thread.
 */
public class ToastUtil {

    public static void makeShortToast(final Context context, final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows at once. Otherwise it is posted to the main looper
        // and shows later, holding the context until then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
