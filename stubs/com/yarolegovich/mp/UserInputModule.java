/*
 * Stand-in for the preference-screen library's input module type, which is not served: the
 * object a screen asks for user input.
 */
package com.yarolegovich.mp;

public interface UserInputModule {
}
