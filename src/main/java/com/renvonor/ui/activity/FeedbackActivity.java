/*
 * Sends feedback text and a contact address to the server. onCreate sets up the navigation bar and
 * prefills the contact field from the login info read through SPUtil, preferring the email over
 * the phone number. clickFeedback checks both fields and logs analytics events before and after
 * the request. The request runs on an IO thread and its result is handled on the main thread, and
 * a success closes the screen.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseActivity{

    /**
     * These fields are package-private so that FeedbackActivity$$ViewBinder, in the same package,
     * can assign them.
     */
    @Bind(R.id.feedback_nav_bar)
    NavigationBar mNavBar;
    @Bind(R.id.feedback_edittext)
    EditText mContentEdt;
    @Bind(R.id.feedback_contact_edittext)
    EditText mContactEdt;

    private ProgressDialog mProgressDialog;
    private UserInfo userInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_setting_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        mNavBar.titleTv.setText(getString(R.string.more_setting_feedback));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // get user info saved in sp
        userInfo = SPUtil.getUserLoginInfo(this);
        if (userInfo != null){
            // A blank email such as "  " is skipped and the phone number is tried instead. Focus
            // moves to the content field only when a contact was filled in.
            if (StringUtils.isNotBlank(userInfo.getEmail())){
                mContactEdt.setText(userInfo.getEmail());
                mContentEdt.requestFocus();
            }else if (StringUtils.isNotBlank(userInfo.getCellphone())){
                mContactEdt.setText(userInfo.getCellphone());
                mContentEdt.requestFocus();
            }
        }
    }

    /**
     * submit the feedback
     * @param v
     */
    public void clickFeedback(View v) {
        String content = mContentEdt.getText().toString().trim(); // get the feedback content
        String contact = mContactEdt.getText().toString().trim(); // get contact(email or mobile phone number)
        // Both fields are trimmed before this check, so whitespace-only input counts as empty and
        // gets the "One or more field empty!" toast.
        if (!"".equals(content) && !"".equals(contact)) {
            GAUtil.sendEvents(getApplication(), Category.Feedback, Action.CLICK);
            // submit feedback
            mProgressDialog.setMessage("Sending...");
            mProgressDialog.show();
            compositeSubscription.add(HttpApi.getInstance().getService()
                    .feedback(contact, content)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResp>() {
                        @Override
                        public void call(BaseResp baseResp) {
                            // The dialog is closed here and in the error handler before any toast
                            // is shown.
                            mProgressDialog.cancel();
                            if (baseResp.isSucc()) {
                                GAUtil.sendEvents(getApplication(), Category.Feedback, Action.SUCCESS);
                                ToastHelper.showToast(FeedbackActivity.this, "Feedback successful.");
                                finish();
                            }else {
                                // On a server-side failure the screen stays open with the typed
                                // text, so the user can send again.
                                GAUtil.sendEvents(getApplication(), Category.Feedback, Action.FAILED);
                                ToastHelper.showToast(FeedbackActivity.this, baseResp.getReturnMsg());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                            mProgressDialog.cancel();
                            // A network error logs no analytics event, unlike the success and
                            // failure branches.
                            ToastHelper.showToast(FeedbackActivity.this, "Network error!");
                        }
                    }));
        }else {
            ToastHelper.showToast(this, "One or more field empty!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GAUtil.sendScreen(getApplication(), "Feedback");
    }
}
