/*
 * Screen with two switches that mirror two stored notification preferences. onCreate sets up the
 * navigation bar, then loads each switch's checked state from SPUtil. Each later click writes that
 * switch's current state back, so the stored value and the switch stay in step.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import butterknife.Bind;
import butterknife.OnClick;

import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.SPUtil;
import com.synolia.R;

public class SettingNotificationActivity extends BaseActivity {

    @Bind(R.id.notify_nav)
    NavigationBar notifyNav;
    @Bind(R.id.notify_follow_switch)
    Switch notifyFollowSwitch;
    @Bind(R.id.notify_top_switch)
    Switch notifyTopSwitch;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound fields are used right below, so they must already be set by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        notifyNav.titleTv.setText("Notifications");
        notifyNav.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        notifyNav.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notifyFollowSwitch.setChecked(SPUtil.getFollowNotification(this));
        notifyTopSwitch.setChecked(SPUtil.getTopNotification(this));
    }

    /**
     * Both switch ids share one handler. The view id picks which preference is saved, and any
     * other id is ignored.
     */
    @OnClick(value = {R.id.notify_follow_switch, R.id.notify_top_switch})
    public void onChanged(View view) {
        if (view.getId() == R.id.notify_follow_switch) {
            SPUtil.saveFollowNotification(this,notifyFollowSwitch.isChecked());
        }else if(view.getId() == R.id.notify_top_switch){
            SPUtil.saveTopNotification(this,notifyTopSwitch.isChecked());
        }
    }
}
