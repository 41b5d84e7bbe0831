/*
 * Declares an empty interface with no methods for implementers to satisfy.
 */
package com.jalsavex.interfaces;

public interface LibListener {
}
