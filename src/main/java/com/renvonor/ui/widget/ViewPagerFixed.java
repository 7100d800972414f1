/*
 * Adds nothing to ChildViewPager and only passes on the inflation constructor, so layouts can name
 * this class.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home pager. It is a ChildViewPager under the name its layout and binder use.
 */
public class ViewPagerFixed extends ChildViewPager {

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
