/*
 * Tests membership in a string array using equals. A null array counts as empty and null elements
 * are skipped.
 */
package com.ym.sdk.utils;

public class Arrays {

    /**
     * True when the array holds a string equal to value.
     */
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item != null && item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
