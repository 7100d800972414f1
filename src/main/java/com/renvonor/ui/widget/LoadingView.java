/*
 * A FrameLayout with three states: a spinner, an error panel and a no-data panel. Each show method
 * makes one of them visible and hides the other two, and the constructor starts on the spinner.
 * Tapping the error panel returns to the spinner and asks the listener to try again.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.synolia.R;

public class LoadingView extends FrameLayout implements View.OnClickListener{
	private ProgressBar mProgressBar;
	private LinearLayout mErrorLlay;
	private LinearLayout mNotDataLlay;
	private LoadingViewListener loadingViewListener;

	public interface LoadingViewListener {
		public void clickTryAgain();
	}
	
	public void setLoadingViewListener(LoadingViewListener loadingViewListener) {
		this.loadingViewListener = loadingViewListener;
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.ty_common_loading, LoadingView.this);
		this.mProgressBar = (ProgressBar)findViewById(R.id.loading_pbar);
		this.mErrorLlay = (LinearLayout)findViewById(R.id.loading_error_llay);
		this.mNotDataLlay = (LinearLayout)findViewById(R.id.loading_notdata_llay);
		// Only the error panel takes taps, so the retry path is reachable only from the error
		// state.
		mErrorLlay.setOnClickListener(this);
		showLoadingView();
	}
	public void showLoadingView(){
		mProgressBar.setVisibility(View.VISIBLE);
		mErrorLlay.setVisibility(View.GONE);
		mNotDataLlay.setVisibility(View.GONE);
	}
	public void showNotDataView(){
		mProgressBar.setVisibility(View.GONE);
		mErrorLlay.setVisibility(View.GONE);
		mNotDataLlay.setVisibility(View.VISIBLE);
	}
	public void showErrorView() {
		mProgressBar.setVisibility(View.GONE);
		mErrorLlay.setVisibility(View.VISIBLE);
		mNotDataLlay.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View view) {
		// The spinner is shown before the callback, so a listener that fails again can switch
		// straight back to showErrorView. The listener is optional.
		showLoadingView();
		if(loadingViewListener!=null){
			loadingViewListener.clickTryAgain();
		}
		
	}
	
}
