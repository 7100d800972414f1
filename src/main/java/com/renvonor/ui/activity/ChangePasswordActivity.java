/*
 * Screen where the user changes the password by entering the old one and the new one twice.
 * clickConfirm checks the three fields locally, then sends the old and new passwords through
 * HttpApi's changePassword call on the io scheduler and handles the reply on the main thread. The
 * progress dialog from onCreate is shown before the request and cancelled in both reply handlers.
 * On success a dialog appears whose OK button closes the screen. A server failure clears the
 * fields, and a network error keeps them.
 */
package com.renvonor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.synolia.R;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChangePasswordActivity extends BaseActivity {

    @Bind(R.id.change_pwd_nav)
    NavigationBar mNav;
    @Bind(R.id.change_pwd_old)
    EditText oldPwdEt;
    @Bind(R.id.change_pwd_new)
    EditText newPwdEt;
    @Bind(R.id.change_pwd_confirm)
    EditText confirmPwdEt;

    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used right after this call, so they must already be set when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        mNav.titleTv.setText("Change Password");
        mNav.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNav.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mProgressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onResume() {
        // Reports a screen view named Change Password on every resume, not only the first.
        GAUtil.sendScreen(getApplication(), "Change Password");
        super.onResume();
    }

    @OnClick(R.id.change_pwd_submit)
    public void clickConfirm(View v){
        final String oldPwd = oldPwdEt.getText().toString();
        final String newPwd = newPwdEt.getText().toString();
        String confirmPwd = confirmPwdEt.getText().toString();

        // isBlank treats empty and whitespace-only text alike, so a field holding only spaces also
        // stops the submit here.
        if(StringUtils.isBlank(oldPwd)
                ||StringUtils.isBlank(newPwd)
                ||StringUtils.isBlank(confirmPwd)){
            ToastHelper.showToast(this, "One or more field empty!");
            return;
        }else if(!newPwd.equals(confirmPwd)){
            ToastHelper.showToast(this, "Your entries do not match!");
            return;
        }

        mProgressDialog.show();
        mProgressDialog.setMessage("Submit...");

        GAUtil.sendEvents(getApplication(), Category.Change_Password, Action.CLICK);
        // The subscription is added to compositeSubscription. The request runs on the io
        // scheduler, and both callbacks run on the main thread, where touching views and dialogs
        // is allowed.
        compositeSubscription.add(HttpApi.getInstance().getService().changePassword(oldPwd, newPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        mProgressDialog.cancel();
                        if (resp.isSucc()) {
                            GAUtil.sendEvents(getApplication(), Category.Change_Password, Action.SUCCESS);
                            AlertDialog alertDialog = new AlertDialog.Builder(ChangePasswordActivity.this)
                                    .setMessage("Change password success!")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    })
                                    .create();
                            // Not cancelable, so back or outside taps can't dismiss it; the only
                            // way out is OK, which finishes the activity.
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }else{
                            GAUtil.sendEvents(getApplication(), Category.Change_Password, Action.FAILED);
                            ToastHelper.showToast(ChangePasswordActivity.this, resp.getReturnMsg());

                            // All three fields are cleared on a server-side failure, so the user
                            // has to type every value again.
                            newPwdEt.setText("");
                            confirmPwdEt.setText("");
                            oldPwdEt.setText("");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Unlike a server failure, a network error leaves the typed values in
                        // place so the user can submit again.
                        Logger.e("", throwable);
                        mProgressDialog.cancel();
                        ToastHelper.showToast(ChangePasswordActivity.this, "Network error!");
                    }
                }));
    }
}
