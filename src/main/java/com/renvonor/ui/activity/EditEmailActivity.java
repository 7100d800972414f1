/*
 * Lets the user edit the profile email. onCreate fills the field from the incoming extra.
 * clickSave trims the text, rejects empty input, checks the format with isEmail and only then
 * sends the email through changeUserInfo, with the network call on the io scheduler and the reply
 * on the main thread. On success the trimmed value is set as the RESULT_OK data and the screen
 * closes. A server failure shows its message and, for an expired session, opens the login screen.
 */
package com.renvonor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.synolia.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Edits the user's email, reusing the edit-name layout with a different title. The value is passed
 * in and returned under EMAIL_KEY.
 */
public class EditEmailActivity extends BaseActivity {

    public static final String EMAIL_KEY = "email";

    private EditText mEmailEdt;
    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_me_editname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEmailEdt = (EditText)findViewById(R.id.editname_edt);
        mEmailEdt.setText(getIntent().getStringExtra(EMAIL_KEY));

        TextView titleTv = (TextView)findViewById(R.id.edit_title);
        titleTv.setText(getString(R.string.edit_email));

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Saving...");
    }

    /**
     * Clears only the field; nothing is saved until clickSave.
     */
    public void clickDelete(View v){
        mEmailEdt.setText("");
    }

    public void clickSave(View v){
        // Trimming first means surrounding spaces are neither validated nor sent, and
        // whitespace-only input counts as empty.
        final String email = mEmailEdt.getText().toString().trim();
        if("".equals(email)){
            ToastHelper.showToast(this, getString(R.string.input_your_email));
        }else if( !isEmail( email ) ){//验证邮箱
            ToastHelper.showToast(this, getString(R.string.input_email_validate));
        }else{

            mProgressDialog.show();

            // Only the third argument, the email, is set for this request.
            compositeSubscription.add(HttpApi.getInstance().getService()
                    .changeUserInfo(null, null, email, null, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResp>() {
                        @Override
                        public void call(BaseResp resp) {
                            mProgressDialog.dismiss();
                            if (resp.isSucc()) {
                                Intent data = new Intent();
                                data.putExtra(EMAIL_KEY, email);
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }else{
                                ToastHelper.showToast(EditEmailActivity.this, resp.getReturnMsg());
                                if(resp.isSessionExpired()){
                                    startActivity(new Intent(EditEmailActivity.this, LoginActivity.class));
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                            mProgressDialog.dismiss();
                            ToastHelper.showToast(EditEmailActivity.this, "Network error!");
                        }
                    }));
        }
    }

    public boolean isEmail(String email){
        if(null == email || "".equals(email)){
            return false;
        }
        String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(check);
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
