package com.dranetec.lib.internal.common.util;

/**
 * Text checks that need no Android classes.
 */
public class HTTextUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
