/*
 * Classifies the SIM operator code from TelephonyManager into an operator number by matching it
 * against fixed patterns.
 */
package com.fendeno.other;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TelephoneUtils {

    /**
     * Maps the SIM operator (MCC+MNC) to a number: 1 China Mobile, 2 China Unicom, 3 China Telecom,
     * 0 none or other.
     */
    public static int getProvidersType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and an empty operator both give 0.
        String operator = tm == null ? null : tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return 0;
        }
        // matches() needs the whole string to fit. For example "46000" gives 1, "46011" gives 3,
        // while "46004" and "460001" fit no pattern and give 0.
        if (operator.matches("4600[0278]")) {
            return 1;
        }
        if (operator.matches("4600[169]")) {
            return 2;
        }
        if (operator.matches("4600[35]|46011")) {
            return 3;
        }
        return 0;
    }
}
