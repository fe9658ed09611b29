/*
 * Decides, for a product index, whether PayParams holds a pay code for it, and logs the index and
 * code under the tag YMMID.
 */
package com.fendeno.other;

import android.app.Activity;
import android.util.Log;

import com.ym.sdk.plugins.PayParams;

public class SpecialPay {

    /**
     * Decides whether the purchase goes to the pay plugin: only a product index that has a pay
     * code in lcpay.xml does.
     */
    public static boolean SpecialGame(Activity activity, int paycode_index) {
        // The index is looked up as its decimal string, for example 3 as "3"; the result is true
        // only when the code is non-null.
        String code = PayParams.getInstance().getLCCode("" + paycode_index);
        Log.d("YMMID", "SpecialPay index " + paycode_index + " code " + code);
        return code != null;
    }
}
