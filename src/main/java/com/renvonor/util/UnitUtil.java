/*
 * Converts dp to pixels by the screen's density.
 */
package com.renvonor.util;

import android.content.Context;

/**
 * Unit conversions for layout sizes.
 */
public class UnitUtil {

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
