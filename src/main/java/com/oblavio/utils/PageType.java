/*
 * Lists five page kinds, with no fields or behaviour of their own.
 */
package com.oblavio.utils;

public enum PageType {
    HOME_TYPE,
    MY_APP_TYPE,
    RECENT_TYPE,
    BOTTOM_TYPE,
    HOME_BOTTOM_TYPE
}
