/*
 * A ViewPager that adds only a constructor passing context and XML attributes to ViewPager.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ChildViewPager extends ViewPager {

    public ChildViewPager(Context context, AttributeSet attrs)
    {

        super(context, attrs);

    }

}
