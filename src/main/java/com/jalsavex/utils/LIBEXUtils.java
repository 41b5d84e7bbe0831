/*
 * Declares a utility class that holds only its logging tag constant.
 */
package com.jalsavex.utils;

public class LIBEXUtils {
    private static final String TAG = LIBEXUtils.class.getSimpleName();
}
