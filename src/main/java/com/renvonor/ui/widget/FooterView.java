/*
 * A list footer that holds a progress bar and a loading flag, which paging code checks before it
 * asks for the next page.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.synolia.R;

/**
 * 分页加载，数据为空view
 */
public class FooterView extends LinearLayout{
	private ProgressBar progressBar;
	private boolean isOnLoading;

	public FooterView(Context context) {
		super(context);
		inflate(context, R.layout.common_footer_layout, FooterView.this);
		this.progressBar = (ProgressBar)findViewById(R.id.footer_load_llay);
		isOnLoading = true;
	}
	
	public void setLoading() {
		isOnLoading = true;
	}

	public void endLoading() {
		this.isOnLoading = false;
	}

	/**
	 * This returns true only when no load is running and the footer is visible. The constructor
	 * starts in the loading state, so endLoading must be called before the first true.
	 */
	public boolean canLoading(){
		if (isOnLoading || getVisibility() != View.VISIBLE) {
			return false;
		} else {
			return true;
		}
	}

}
