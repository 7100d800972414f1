/*
 * Fills the seven annotated view fields of LiveSettingActivity from its layout and clears them
 * again. bind looks up each id as a required view and casts it to the field's type, and unbind
 * sets the same fields back to null.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

public class LiveSettingActivity$$ViewBinder<T extends LiveSettingActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {

		View view;
			// findRequiredView fails when the id is missing from the layout, and the field
			// description is used in its error message.
			view = finder.findRequiredView(source, R.id.live_host_camera, "field 'liveHostCamera'");
			// castView converts the found view to the field's declared type, such as Button for
			// liveHostCamera.
			target.liveHostCamera = finder.castView(view, R.id.live_host_camera, "field 'liveHostCamera'");
			view = finder.findRequiredView(source, R.id.nav_bar, "field 'mNavBar'");
			target.mNavBar = finder.castView(view, R.id.nav_bar, "field 'mNavBar'");
			view = finder.findRequiredView(source, R.id.live_setting_display_icon, "field 'verticalBtn'");
			target.verticalBtn = finder.castView(view, R.id.live_setting_display_icon, "field 'verticalBtn'");
			view = finder.findRequiredView(source, R.id.live_setting_hide_icon, "field 'horizontalBtn'");
			target.horizontalBtn = finder.castView(view, R.id.live_setting_hide_icon, "field 'horizontalBtn'");
			view = finder.findRequiredView(source, R.id.live_setting_sd, "field 'sdBtn'");
			target.sdBtn = finder.castView(view, R.id.live_setting_sd, "field 'sdBtn'");
			view = finder.findRequiredView(source, R.id.live_setting_hd, "field 'hdBtn'");
			target.hdBtn = finder.castView(view, R.id.live_setting_hd, "field 'hdBtn'");
			view = finder.findRequiredView(source, R.id.live_setting_super, "field 'uhdBtn'");
			target.uhdBtn = finder.castView(view, R.id.live_setting_super, "field 'uhdBtn'");
	}

	@Override
	public void unbind(T target) {

		// Nulling every bound field drops the activity's references to its views once binding
		// ends.
		target.liveHostCamera = null;		
		target.mNavBar = null;		
		target.verticalBtn = null;		
		target.horizontalBtn = null;		
		target.sdBtn = null;		
		target.hdBtn = null;		
		target.uhdBtn = null;		
	}
}
