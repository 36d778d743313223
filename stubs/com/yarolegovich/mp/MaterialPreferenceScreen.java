/*
 * Stand-in for the preference-screen library's screen, which is not served: a vertical layout of
 * preference rows that keeps its storage and input modules.
 */
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.yarolegovich.mp.a.h;

public class MaterialPreferenceScreen extends LinearLayout {
    private h storageModule;
    private UserInputModule userInputModule;

    public MaterialPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setStorageModule(h storageModule) {
        this.storageModule = storageModule;
    }

    public void setUserInputModule(UserInputModule userInputModule) {
        this.userInputModule = userInputModule;
    }
}
