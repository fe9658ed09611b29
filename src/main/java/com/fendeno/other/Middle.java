/*
 * Answers how many pay plugins YMPay holds and where a named one sits in its list; isPayerHave and
 * HowMuchPayer both read that same list through getPayerNum or its size.
 */
package com.fendeno.other;

import com.ym.sdk.plugins.YMPay;

import java.util.List;

/**
 * Answers about YMPay's pay plugin list. A payer is named by its plugin's class simple name.
 */
public class Middle {

    public static int HowMuchPayer() {
        return YMPay.getInstance().getympayPluginlist().size();
    }

    public static boolean isPayerHave(String name) {
        // True for any index from 0 up, so "TheLastOne" counts as present whenever the list is
        // non-empty.
        return getPayerNum(name) >= 0;
    }

    /**
     * The list index of the named payer, -1 when absent; "TheLastOne" is the last payer.
     */
    public static int getPayerNum(String name) {
        List<Object> payers = YMPay.getInstance().getympayPluginlist();
        if ("TheLastOne".equals(name)) {
            // An empty list gives 0 - 1 = -1, the same value as an absent name.
            return payers.size() - 1;
        }
        for (int i = 0; i < payers.size(); i++) {
            // The first plugin whose class simple name matches wins when two share a name.
            if (payers.get(i).getClass().getSimpleName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
