/*
 * Lets the user pick a sex from two radio buttons and saves it to the profile. The current value
 * comes in under SEX_KEY, where 2 checks the man button and 1 the women button, and clickSave maps
 * the checked button back to the same codes. An unchanged choice just finishes. A changed one is
 * sent through changeUserInfo on the io scheduler, and on success it goes back to the caller under
 * SEX_KEY with RESULT_OK.
 */
package com.renvonor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.synolia.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChooseSexActivity extends BaseActivity {
    public static final String SEX_KEY = "sex";
    private ProgressDialog mProgressDialog;

    /**
     * Value received from the caller; clickSave compares against it to skip an unneeded request.
     */
    private int sex;
    private RadioGroup mSexRadioGroup;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_me_choose_sex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra (a sex not yet set) defaults to 0, so no button starts checked.
        sex = getIntent().getIntExtra(SEX_KEY, 0);
        mProgressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user can't leave the dialog while a save is pending.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Saving...");
        mSexRadioGroup = (RadioGroup)findViewById(R.id.choose_sex_group);
        int checkedId = -1;
        if(sex == 2){
            checkedId = R.id.choose_sex_man;
            mSexRadioGroup.check(checkedId);
        }else if(sex == 1){
            checkedId = R.id.choose_sex_women;
            mSexRadioGroup.check(checkedId);
        }
    }

    public void clickCancel(View v){
        finish();
    }

    public void clickSave(View v){
        int checkId = mSexRadioGroup.getCheckedRadioButtonId();

        // Any id other than the man button maps to 1, including -1 when nothing is checked. For
        // example, with sex 0 and no choice, currSex is 1, which differs from 0, so 1 is sent.
        final int currSex = R.id.choose_sex_man==checkId?2:1;
        if(currSex == sex){
            // Finishing without setResult gives the caller RESULT_CANCELED.
            finish();
        }else{
            mProgressDialog.show();
            // Only the second argument, the sex code, is set for this request.
            compositeSubscription.add(HttpApi.getInstance().getService()
                    .changeUserInfo(null, currSex, null, null, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResp>() {
                        @Override
                        public void call(BaseResp resp) {
                            mProgressDialog.dismiss();
                            if (resp.isSucc()) {

                                Intent data = new Intent();
                                data.putExtra(SEX_KEY, currSex);
                                setResult(Activity.RESULT_OK, data);

                                finish();
                            }else{
                                ToastHelper.showToast(ChooseSexActivity.this, resp.getReturnMsg());
                                if(resp.isSessionExpired()){
                                    // The login screen opens on top of this activity, which stays
                                    // open.
                                    startActivity(new Intent(ChooseSexActivity.this, LoginActivity.class));
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                            mProgressDialog.dismiss();
                            ToastHelper.showToast(ChooseSexActivity.this, "Network error!");
                        }
                    }));
        }
    }

}
