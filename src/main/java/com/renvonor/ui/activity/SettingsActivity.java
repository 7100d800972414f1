/*
 * Settings screen whose rows open other screens, check for an app update, or sign the user in or
 * out. Signed-in state comes from SPUtil.getUserLoginInfo, where null means signed out. The button
 * text and the password and notification rows are switched together in onCreate, after sign-out,
 * and in onActivityResult after a successful sign-in. Sign-in is started for a result with request
 * code 10, and onActivityResult reacts only to that code. All clicks arrive through onClick, which
 * branches on the view id.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.Logger;
import com.renvonor.util.ParseUtil;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @Description 设置界面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.setting_nav_bar)
    NavigationBar mNavBar;
    @Bind(R.id.setting_logout)
    Button mOperateBtn;
    @Bind(R.id.setting_update_current_version)
    TextView curVersionTv;
    @Bind(R.id.setting_change_psw_layout)
    LinearLayout changePwd;
    @Bind(R.id.setting_notification)
    LinearLayout notificationSetting;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavBar.titleTv.setText(getString(R.string.me_setting));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);

        curVersionTv.setText(PhoneUtil.getAppVersionName(this));

        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        // Sets the initial UI state. The same three updates appear again in the logout branch and
        // in onActivityResult, so all three places must be kept in step.
        UserInfo userInfo = SPUtil.getUserLoginInfo(this);

        if (userInfo == null) {
            mOperateBtn.setText(R.string.txt_sign_in);

            changePwd.setVisibility(View.GONE);
            notificationSetting.setVisibility(View.GONE);
        } else {
            mOperateBtn.setText(R.string.txt_sign_out);

            changePwd.setVisibility(View.VISIBLE);
            notificationSetting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @OnClick({R.id.setting_change_psw, R.id.setting_update, R.id.setting_feedback, R.id.setting_abount, R.id.setting_notification, R.id.setting_logout})
    public void onClick(View view) {
        if (view.getId() == R.id.setting_update) {
            // The config request runs on an IO thread and delivers on the main thread. Its
            // subscription is added to the compositeSubscription inherited from BaseActivity.
            compositeSubscription.add(HttpApi.getInstance().getService().queryConfigs()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe(new Action1<SimpResp<ConfigInfo>>() {
                        @Override
                        public void call(SimpResp<ConfigInfo> resp) {
                            // Only a successful reply stores the configs, in memory via
                            // SystemConfig and persisted via SPUtil, before checkVersion is called
                            // with true. An unsuccessful reply, like a thrown error, shows the
                            // user nothing.
                            if (resp.isSucc()) {
                                SystemConfig.setConfigs(resp.getRecord());
                                SPUtil.saveConfigInfo(SettingsActivity.this, resp.getRecord());
                                PhoneUtil.checkVersion(SettingsActivity.this, true);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                        }
                    }));
        } else if (view.getId() == R.id.setting_change_psw) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        } else if (view.getId() == R.id.setting_notification) {
            startActivity(new Intent(this, SettingNotificationActivity.class));
        } else if (view.getId() == R.id.setting_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (view.getId() == R.id.setting_abount) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (view.getId() == R.id.setting_logout) {
            // Whether this button signs in or out depends on whether stored login info exists at
            // click time, not on the label.
            UserInfo userInfo = SPUtil.getUserLoginInfo(this);
            if (userInfo == null) {
                // Request code 10 must match the check in onActivityResult.
                startActivityForResult(new Intent(this, LoginActivity.class), 10);
            } else {
                GAUtil.sendEvents(getApplication(), Category.Logout, Action.SUCCESS);

                // Login info is cleared and the UI reset at once on the main thread. The remaining
                // cleanup runs on a plain background thread and is not waited for.
                SPUtil.saveUserLoginInfo(this, null);
                mOperateBtn.setText(R.string.txt_sign_in);
                changePwd.setVisibility(View.GONE);
                notificationSetting.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SPUtil.saveCookieApp(SettingsActivity.this, null);
                        SPUtil.saveJsessionId(SettingsActivity.this, null);
                        ParseUtil.unsubscribeTalents();
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the sign-in request flips the UI to signed in; cancelling
        // leaves it signed out.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                mOperateBtn.setText(R.string.txt_sign_out);
                changePwd.setVisibility(View.VISIBLE);
                notificationSetting.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is reported each time it comes to the foreground, not only when it is
        // created.
        GAUtil.sendScreen(getApplication(), "Settings");
    }
}
