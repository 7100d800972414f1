/*
 * A title bar built from a layout, with its title, back button and action button exposed as public
 * fields for the host screen to set up.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synolia.R;

public class NavigationBar extends FrameLayout{

	public TextView titleTv;
	public ImageButton backBtn;
	public Button operateBtn;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With a null parent the inflated root's XML params are ignored, and the bar fills this
		// frame.
		addView(LayoutInflater.from(context).inflate(R.layout.ty_navigation_bar, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.titleTv = (TextView) this.findViewById(R.id.navigation_title_tv);
		this.backBtn = (ImageButton) this.findViewById(R.id.navigation_back_ibtn);
		this.operateBtn = (Button) this.findViewById(R.id.navigation_operate_ibtn);
	}

}
