/*
 * Lets the broadcaster choose a picture sharpness (SD, HD or UHD) and an orientation, and opens
 * the camera live screen. The settings are a string map loaded through SPUtil in onCreate and used
 * to highlight the current choice. Each tap on an option updates the highlights, changes one key
 * in the map and saves the whole map right away, so leaving the screen needs no extra save. The
 * @Bind view fields must already be filled when onCreate uses them after super.onCreate.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.renvonor.common.ga.GAUtil;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.util.HashMap;
import java.util.Map;

public class LiveSettingActivity extends BaseActivity implements View.OnClickListener{

    @Bind(R.id.nav_bar)
    NavigationBar mNavBar;
    @Bind(R.id.live_setting_display_icon)
    ImageView verticalBtn;
    @Bind(R.id.live_setting_hide_icon)
    ImageView horizontalBtn;
    @Bind(R.id.live_setting_sd)
    TextView sdBtn;
    @Bind(R.id.live_setting_hd)
    TextView hdBtn;
    @Bind(R.id.live_setting_super)
    TextView uhdBtn;
    @Bind(R.id.live_host_camera)
    Button liveHostCamera;

    /**
     * Holds the keys "live_sharpness" and "live_orientation"; the same map is changed and saved
     * whole on each choice.
     */
    private Map<String, String> mSetting;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_live_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.titleTv.setText(getString(R.string.live_setting));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(this);
        verticalBtn.setOnClickListener(this);
        horizontalBtn.setOnClickListener(this);
        sdBtn.setOnClickListener(this);
        hdBtn.setOnClickListener(this);
        uhdBtn.setOnClickListener(this);
        liveHostCamera.setOnClickListener(this);
        mSetting = SPUtil.getLiveSetting(this);
        // A missing saved map becomes an empty one, so get and put below work and the defaults
        // apply.
        mSetting = mSetting == null ? new HashMap<String, String>() : mSetting;

        // Any value other than "HD" or "UHD" selects SD, including a missing key; for example, an
        // empty map highlights SD.
        if ("HD".equals(mSetting.get("live_sharpness"))) {
            hdBtn.setTextColor(getResources().getColor(R.color.orange_800));
            hdBtn.setBackgroundResource(R.drawable.ty_live_setting_selected);
        } else if ("UHD".equals(mSetting.get("live_sharpness"))) {
            uhdBtn.setTextColor(getResources().getColor(R.color.orange_800));
            uhdBtn.setBackgroundResource(R.drawable.ty_live_setting_selected);
        } else {
            sdBtn.setTextColor(getResources().getColor(R.color.orange_800));
            sdBtn.setBackgroundResource(R.drawable.ty_live_setting_selected);
        }

        // Only the exact value "Horizontal" selects horizontal; any other value, or none,
        // highlights vertical.
        if ("Horizontal".equals(mSetting.get("live_orientation"))) {
            horizontalBtn.setBackgroundResource(R.mipmap.ty_live_setting_horizontal_selected);
        } else {
            verticalBtn.setBackgroundResource(R.mipmap.ty_live_setting_vertical_selected);
        }
    }

    /**
     * Closes the screen the same way the navigation bar's back button does.
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Broadcast Setting");
    }

    /**
     * Handles every clickable view on the screen, set up in onCreate, by matching the clicked
     * view's id against each button's id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mNavBar.backBtn.getId()) {
            finish();
        } else if (v.getId() == sdBtn.getId()) {
            // Each sharpness branch highlights one option and resets the other two, so exactly one
            // looks selected; background resource 0 removes the highlight.
            sdBtn.setTextColor(getResources().getColor(R.color.orange_800));
            hdBtn.setTextColor(getResources().getColor(R.color.ty_text_gray));
            uhdBtn.setTextColor(getResources().getColor(R.color.ty_text_gray));
            sdBtn.setBackgroundResource(R.drawable.ty_live_setting_selected);
            hdBtn.setBackgroundResource(0);
            uhdBtn.setBackgroundResource(0);
            // The stored value is the label matched in onCreate, so the choice is restored the
            // next time the screen opens.
            mSetting.put("live_sharpness", "SD");
            SPUtil.saveLiveSetting(this, mSetting);
        } else if (v.getId() == hdBtn.getId()) {
            sdBtn.setTextColor(getResources().getColor(R.color.ty_text_gray));
            hdBtn.setTextColor(getResources().getColor(R.color.orange_800));
            uhdBtn.setTextColor(getResources().getColor(R.color.ty_text_gray));
            sdBtn.setBackgroundResource(0);
            hdBtn.setBackgroundResource(R.drawable.ty_live_setting_selected);
            uhdBtn.setBackgroundResource(0);
            mSetting.put("live_sharpness", "HD");
            SPUtil.saveLiveSetting(this, mSetting);
        } else if (v.getId() == uhdBtn.getId()) {
            sdBtn.setTextColor(getResources().getColor(R.color.ty_text_gray));
            hdBtn.setTextColor(getResources().getColor(R.color.ty_text_gray));
            uhdBtn.setTextColor(getResources().getColor(R.color.orange_800));
            sdBtn.setBackgroundResource(0);
            hdBtn.setBackgroundResource(0);
            uhdBtn.setBackgroundResource(R.drawable.ty_live_setting_selected);
            mSetting.put("live_sharpness", "UHD");
            SPUtil.saveLiveSetting(this, mSetting);
        } else if (v.getId() == verticalBtn.getId()) {
            // Orientation choices swap the selected and plain images of the two icons instead of
            // changing text colours.
            verticalBtn.setBackgroundResource(R.mipmap.ty_live_setting_vertical_selected);
            horizontalBtn.setBackgroundResource(R.mipmap.ty_live_setting_horizontal);
            mSetting.put("live_orientation", "Vertical");
            SPUtil.saveLiveSetting(this, mSetting);
        } else if (v.getId() == horizontalBtn.getId()) {
            verticalBtn.setBackgroundResource(R.mipmap.ty_live_setting_vertical);
            horizontalBtn.setBackgroundResource(R.mipmap.ty_live_setting_horizontal_selected);
            mSetting.put("live_orientation", "Horizontal");
            SPUtil.saveLiveSetting(this, mSetting);
        } else if (v.getId() == liveHostCamera.getId()) {
            // Opens the camera live screen on top of this one without finishing it, so going back
            // returns here.
            startActivity(new Intent(this, CameraLiveActivity.class));
        }
    }
}
