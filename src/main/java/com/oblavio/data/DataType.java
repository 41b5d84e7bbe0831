/*
 * Enumerates the values that app entries store in their status field, plus NONE.
 */
package com.oblavio.data;

public enum DataType {
    SEARCH_KIND, DEFAULT_KIND,
    UPDATE, INSTALL, UNINSTALL, DOWNLOADING, PAUSE,
    NONE;
}
