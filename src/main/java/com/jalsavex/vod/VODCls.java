/*
 * Empty class with no fields or methods.
 */
package com.jalsavex.vod;

public class VODCls {
}
