/*
 * Wraps an activity so the wheel code can ask its window height in pixels, taken through
 * PhoneUtil's display metrics at call time.
 */
package com.renvonor.ui.widget.wheel;

import android.app.Activity;

import com.renvonor.util.PhoneUtil;

/**
 * The size of the activity's screen in pixels.
 */
public class ScreenInfo {

    private final Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    public int getHeight() {
        return PhoneUtil.getWindowHeight(activity);
    }
}
