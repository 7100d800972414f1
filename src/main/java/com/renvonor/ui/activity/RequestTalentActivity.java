/*
 * Lets the signed-in user ask to become a talent. onCreate sets up the navigation bar and the four
 * input fields. It then calls queryRequest, which fetches the user's latest request on an IO
 * thread and, back on the main thread, copies it into the fields and shows its state. clickRequest
 * refuses to send unless every trimmed field has text, and after a successful send it calls
 * queryRequest again so the status line reflects what the server now holds. Every request's
 * subscription goes into the inherited compositeSubscription.
 */
package com.renvonor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.TalentInfo;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The request of a signed-in user to become a talent: shows the user's current request, if any,
 * and sends a new one with name, phone number, identification and introduction.
 */
public class RequestTalentActivity extends BaseActivity {

    /**
     * Input fields that queryRequest fills from the server's latest request and that clickRequest
     * reads back, trimmed.
     */
    private EditText mNameEdt;
    private EditText mPhoneEdt;
    private EditText mIdentifyEdt;
    private EditText mIntroduceEdt;
    /**
     * Hidden until queryRequest finds a request; it then shows that request's state, taken from
     * the request_talent_status array.
     */
    private TextView mStatusTv;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_request_talent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar's title and back icon are set in code; the back button only finishes the
        // activity.
        NavigationBar navBar = (NavigationBar) findViewById(R.id.request_talent_nav_bar);
        navBar.titleTv.setText(getString(R.string.request_talent));
        navBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        navBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The views must be found before queryRequest runs, because its callback writes into them.
        mNameEdt = (EditText) findViewById(R.id.request_talent_name);
        mPhoneEdt = (EditText) findViewById(R.id.request_talent_phone);
        mIdentifyEdt = (EditText) findViewById(R.id.request_talent_identify);
        mIntroduceEdt = (EditText) findViewById(R.id.request_talent_introduce);
        mStatusTv = (TextView) findViewById(R.id.request_talent_status);
        // Runs on every creation, so the page always opens with the server's current request.
        queryRequest();
    }

    /**
     * Shows the user's latest request and its state; nothing is shown when there is none.
     */
    private void queryRequest() {
        // The user id comes from the stored login info, and the three leading numbers are passed
        // as they stand. The call runs on the IO scheduler and its result arrives on the main
        // thread, where views may be touched.
        compositeSubscription.add(HttpApi.getInstance().getService()
                .queryTalentRequest(2, 0, 1, SPUtil.getUserLoginInfo(this).getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<TalentInfo>>>() {
                    @Override
                    public void call(QueryResp<List<TalentInfo>> resp) {
                        // A failed response, a null record or an empty list all leave the fields
                        // as typed and the status hidden; only the first record is used.
                        if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                            TalentInfo info = resp.getRecord().get(0);
                            mNameEdt.setText(info.getName());
                            mPhoneEdt.setText(info.getPhoneNumber());
                            mIdentifyEdt.setText(info.getIdentify());
                            mIntroduceEdt.setText(info.getIntroduce());
                            // 0 waits for approval, 1 is approved, 2 is refused.
                            mStatusTv.setText(getResources().getStringArray(R.array.request_talent_status)[info.getStatus()]);
                            mStatusTv.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, and the page stays without a status.
                        Logger.e("", throwable);
                    }
                }));
    }

    /**
     * Sends the request when all four fields are filled in (android:onClick of the submit button).
     */
    public void clickRequest(View v) {
        // Trimming first means a field holding only spaces counts as empty; for example "  "
        // becomes "" and is refused below.
        String name = mNameEdt.getText().toString().trim();
        String phone = mPhoneEdt.getText().toString().trim();
        String identify = mIdentifyEdt.getText().toString().trim();
        String introduce = mIntroduceEdt.getText().toString().trim();
        if ("".equals(name) || "".equals(phone) || "".equals(identify) || "".equals(introduce)) {
            ToastHelper.showToast(this, "One or more field empty!");
            return;
        }
        // The arguments go in the order identify, introduce, phone, name, which differs from the
        // order of the fields on screen.
        compositeSubscription.add(HttpApi.getInstance().getService()
                .requestTalent(identify, introduce, phone, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        // On success the request is queried again so the fields and status show
                        // what the server stored; on failure the server's own message is shown.
                        if (resp.isSucc()) {
                            ToastHelper.showToast(RequestTalentActivity.this, "Your request has been submitted, please wait for approval.");
                            queryRequest();
                        } else {
                            ToastHelper.showToast(RequestTalentActivity.this, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Unlike queryRequest, a failed submit also tells the user, since they are
                        // waiting on their tap.
                        Logger.e("", throwable);
                        ToastHelper.showToast(RequestTalentActivity.this, "Network error!");
                    }
                }));
    }
}
