/*
 * Stand-in for the preference-screen library's storage module, which is not served: the screen
 * reads and writes preference values through it.
 */
package com.yarolegovich.mp.a;

public interface h {
    String getString(String key, String defaultValue);

    void a(String key, String value);
}
