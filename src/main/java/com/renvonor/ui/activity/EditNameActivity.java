/*
 * Lets the user edit a display name. onCreate fills the field from the "name" intent extra,
 * clickDelete empties it, and clickSave sends the trimmed text through changeUserInfo. The request
 * runs on an IO thread and its result is handled on the main thread. On success the new name goes
 * back to the caller under NAME_KEY with RESULT_OK. The progress dialog built in onCreate is shown
 * before the request and dismissed in both handlers.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.synolia.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EditNameActivity extends BaseActivity{

    /**
     * Key used both to read the starting name from the launching intent and to return the saved
     * name in the result intent.
     */
    public static final String NAME_KEY = "name";

    private EditText mNameEdt;
    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_me_editname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNameEdt = (EditText)findViewById(R.id.editname_edt);
        mNameEdt.setText(getIntent().getStringExtra(NAME_KEY));

        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so only the response handlers close it while a save is in flight.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Saving...");
    }

    /**
     * clear namedata
     * @param v
     */
    public void clickDelete(View v) {
        mNameEdt.setText("");
    }

    /**
     * save namedata
     * @param v
     */
    public void clickSave(View v) {
        final String name = mNameEdt.getText().toString().trim(); // get input name
        // Trimming first means a name of only spaces, such as "   ", becomes "" and is rejected
        // here without a request.
        if("".equals(name)) {
            ToastHelper.showToast(this, getString(R.string.input_your_name));
        }else {
            mProgressDialog.show();// show progressDialog
            // Only the name argument is filled; the other four are passed as null.
            compositeSubscription.add(HttpApi.getInstance().getService().changeUserInfo(null, null, null, name, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResp>() {
                        @Override
                        public void call(BaseResp baseResp) {
                            mProgressDialog.dismiss();// dismiss progressDialog
                            if (baseResp.isSucc()) {
                                Intent i = new Intent();
                                // The caller receives the trimmed name, not the raw field text.
                                i.putExtra(NAME_KEY, name);
                                setResult(RESULT_OK, i);// set result data
                                finish();
                            }else {
                                ToastHelper.showToast(EditNameActivity.this, baseResp.getReturnMsg());
                                // On an expired session the message is still shown and a login
                                // screen is opened, but this screen stays open.
                                if (baseResp.isSessionExpired()) {
                                    startActivity(new Intent(EditNameActivity.this, LoginActivity.class));
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                            mProgressDialog.dismiss();// dismiss progressDialog
                            ToastHelper.showToast(EditNameActivity.this, "Network error!");
                        }
                    }));
        }
    }
}
