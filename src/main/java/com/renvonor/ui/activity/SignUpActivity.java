/*
 * Sign-up screen that validates three fields, registers the account, then confirms the new session
 * and closes. clickSignUp checks for empty input and a valid email, shows a progress dialog and
 * calls register. On success it saves the account name and calls checkLogin, which stores the
 * returned user info and sets RESULT_OK before finishing. The calling screen therefore sees
 * RESULT_OK only when both requests succeed.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @Description 注册
 */
public class SignUpActivity extends BaseActivity {

    @Bind(R.id.regist_nav_bar)
    NavigationBar mNavBar;
    @Bind(R.id.regist_account)
    EditText accountEdt;
    @Bind(R.id.regist_password)
    EditText passwordEdt;
    @Bind(R.id.regist_email)
    EditText emailEdt;

    private ProgressDialog mProgressDialog;

    /**
     * Regex source of the platform email pattern. String.matches requires the whole trimmed input
     * to match it.
     */
    String emailPattern = Patterns.EMAIL_ADDRESS.pattern();

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_regist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavBar.titleTv.setText(getString(R.string.txt_sign_up));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);

        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpActivity.this.finish();
            }
        });

        // Created once and reused by every attempt; each request callback cancels it.
        mProgressDialog = new ProgressDialog(this);
        // The SHOW event is sent once per creation, unlike the screen report in onResume, which
        // repeats on every resume.
        GAUtil.sendEvents(getApplication(), Category.Signup, Action.SHOW);
    }

    public void clickSignUp(View v) {
        // All three inputs are trimmed. A password with leading or trailing spaces is sent without
        // them, and a field of only spaces counts as empty.
        final String account = accountEdt.getText().toString().trim();
        String password = passwordEdt.getText().toString().trim();
        final String email = emailEdt.getText().toString().trim();

        if ("".equals(account) || "".equals(password) || "".equals(email)) {
            ToastHelper.showToast(this, "One or more field empty!");
            return;
        }

        if (!email.matches(emailPattern)) {
            ToastHelper.showToast(this, "Invalid email address!");
            return;
        }

        GAUtil.sendEvents(getApplication(), Category.Signup, Action.CLICK);
        mProgressDialog.show();
        mProgressDialog.setMessage("Sign up...");

        compositeSubscription.add(HttpApi.getInstance().getService().register(account, password, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        // The dialog is closed before the outcome is checked, so it goes away on
                        // both success and failure. The error callback closes it too.
                        mProgressDialog.cancel();

                        if (resp.isSucc()) {
                            SPUtil.saveAccount(SignUpActivity.this, account);
                            GAUtil.sendEvents(getApplication(), Category.Signup, Action.SUCCESS, account);
                            // Registration alone stores no login info; the session is confirmed by
                            // checkLogin.
                            checkLogin();
                        } else {
                            GAUtil.sendEvents(getApplication(), Category.Signup, Action.FAILED, account);
                            ToastHelper.showToast(SignUpActivity.this, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mProgressDialog.cancel();
                        ToastHelper.showToast(SignUpActivity.this, "Network error!");
                    }
                }));
    }

    private void checkLogin() {
        // Login type 1 is both sent with the request and set on the stored UserInfo.
        compositeSubscription.add(HttpApi.getInstance().getService().checkLogin(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Action1<SimpResp<LoginResult>>() {
                    @Override
                    public void call(SimpResp<LoginResult> resp) {
                        if (resp.isSucc()) {
                            // This assumes a successful reply carries a record with user info.
                            UserInfo userInfo = resp.getRecord().getUserInfo();
                            userInfo.setLoginType(1);
                            SPUtil.saveUserLoginInfo(SignUpActivity.this, userInfo);
                            SignUpActivity.this.setResult(RESULT_OK);
                        }
                        // The screen closes on any outcome, including an error. Without RESULT_OK
                        // the caller sees the default RESULT_CANCELED.
                        SignUpActivity.this.finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        SignUpActivity.this.finish();
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Sign Up");
    }
}
