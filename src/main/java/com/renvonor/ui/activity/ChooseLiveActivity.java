/*
 * Lets the user choose how to start a live broadcast. The camera option opens CameraLiveActivity,
 * and the settings button on the bar opens LiveSettingActivity. onClick serves the back button and
 * both option views by comparing view ids. The screen-capture option is hidden in onCreate, so its
 * branch runs only if something makes that view visible again.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.renvonor.common.ga.GAUtil;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.synolia.R;

/**
 * 选择直播方式
 */
public class ChooseLiveActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.nav_bar)
    NavigationBar mNavBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_live_choose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar's fields are used right after super.onCreate, so binding must be done by then.
        mNavBar.titleTv.setText(getString(R.string.live_start));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(this);
        findViewById(R.id.live_host_screenshot).setVisibility(View.GONE);
        findViewById(R.id.live_host_screenshot).setOnClickListener(this);
        findViewById(R.id.live_host_camera).setOnClickListener(this);
    }

    public void onBack(View v){
        finish();
    }

    @OnClick(R.id.nav_bar_opr)
    public void settings(View v){
        startActivity(new Intent(this, LiveSettingActivity.class));
    }

    @Override
    protected void onResume(){
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Choose Broadcast");
    }

    @Override
    public void onClick(View v) {
        // Compared by id because one listener handles the back button and both option views.
        if(v.getId() == mNavBar.backBtn.getId()){
            finish();
        }else if(v.getId() == R.id.live_host_screenshot){

            // KITKAT is API level 19; older versions get a toast and never reach
            // ScreenLiveActivity.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // 不支持
                ToastHelper.showToast(ChooseLiveActivity.this, "The Android version is too low!");
                return;
            }else{
                startActivity(new Intent(ChooseLiveActivity.this, ScreenLiveActivity.class));
            }
        }else if(v.getId() == R.id.live_host_camera){
            startActivity(new Intent(ChooseLiveActivity.this, CameraLiveActivity.class));
        }
    }
}
