/*
 * A dialog with no title bar that uses a custom theme and layout. Its message text can be
 * replaced.
 */
package com.renvonor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.synolia.R;

public class ProgressDialog extends Dialog {
	public ProgressDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		// Window features must be requested before content is set, so this call has to come before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_progress_dialog);
		
	}
	
	public void setMessage(String msg){
		((TextView)findViewById(R.id.progress_dialog_msg)).setText(msg);
	}

}
