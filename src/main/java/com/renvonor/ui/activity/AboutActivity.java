/*
 * Shows the about screen, filling the version line with the app version, portal type and build
 * date, and reporting the screen to analytics on each resume.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvonor.common.ga.GAUtil;
import com.renvonor.util.DateUtil;
import com.renvonor.util.PhoneUtil;
import com.synolia.R;

/**
 * About and Version.
 */

public class AboutActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.ty_setting_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView descriptionTv = (TextView) findViewById(R.id.version_txt);
        // The text already in the layout serves as the format template. The first argument joins
        // the version name and portal type with a space, and the second is the build date as
        // yyyy/MM/dd.
        descriptionTv.setText(
                String.format(descriptionTv.getText().toString(),
                        PhoneUtil.getAppVersionName(this) + " " + PhoneUtil.getPortalType(this),
                        DateUtil.getDate("yyyy/MM/dd", DateUtil.getBuildDate(this))));
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "About");
    }
}
