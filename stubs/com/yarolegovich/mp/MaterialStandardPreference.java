/*
 * Stand-in for the preference-screen library's standard preference, which is not served: a
 * clickable row showing its title, taken from the layout's android:text.
 */
package com.yarolegovich.mp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaterialStandardPreference extends TextView {
    public MaterialStandardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setTitle(int titleRes) {
        setText(titleRes);
    }
}
