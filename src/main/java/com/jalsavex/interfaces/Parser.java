/*
 * Declares a single callback that takes a command string for handling.
 */
package com.jalsavex.interfaces;

public interface Parser {
    void parse(String command);
}
