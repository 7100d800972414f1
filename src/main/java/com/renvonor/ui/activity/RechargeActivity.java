/*
 * The balance text comes from the stored login info and is refreshed on resume and whenever the
 * success broadcast arrives. The receiver stays registered from onCreate to onDestroy, so a
 * payment that finishes while the screen is in the background still updates the text.
 */
package com.renvonor.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.SPUtil;
import com.synolia.Manifest;
import com.synolia.R;

import mp.MpService;
import mp.MpUtils;

/**
 * Top-up: the user picks a credit amount and the payment SDK (mp) is asked for that payment. The
 * SDK's status broadcast reaches PaymentStatusReceiver, which credits the stored balance and
 * announces it with PaysuccessAction.
 */
public class RechargeActivity extends BaseActivity {

    private TextView mBalanceTv;

    private BroadcastReceiver mPaySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBalance();
            ToastHelper.showToast(RechargeActivity.this, getString(R.string.recharge_success));
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_recharge_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets and binds the layout, so the balance view already exists for
        // findViewById.
        super.onCreate(savedInstanceState);
        mBalanceTv = (TextView) findViewById(R.id.recharge_balance);
        MpUtils.enablePaymentBroadcast(this, Manifest.permission.PAYMENT_BROADCAST_PERMISSION);
        // Listens for this exact action string, which must match what the sender broadcasts.
        registerReceiver(mPaySuccessReceiver, new IntentFilter("com.renvonor.bussiness.payment.ui.PaysuccessAction"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBalance();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(mPaySuccessReceiver);
        super.onDestroy();
    }

    private void showBalance() {
        // The int is turned into a String first, because setText(int) would treat it as a string
        // resource id.
        mBalanceTv.setText(SPUtil.getUserLoginInfo(this).getMoney() + "");
    }

    /**
     * Bound in the layout to each credit button; its tag holds the credit amount. The SDK's
     * service takes the payment request, and the outcome comes back by broadcast.
     */
    public void clickCredit(View view) {
        Bundle payment = new Bundle();
        // The tag must be a String or the cast throws; a tag of "100" sends credit_amount "100".
        payment.putString("credit_amount", (String) view.getTag());
        startService(new Intent(this, MpService.class).putExtra("com.fortumo.android.extra.SERVICE", payment));
        // The same tag serves as the analytics event label, so both carry the amount.
        GAUtil.sendEvents(getApplication(), Category.Recharge, Action.CLICK, (String) view.getTag());
        // The outcome is not known yet; mPaySuccessReceiver shows success later.
        ToastHelper.showToast(this, getString(R.string.recharge_pending));
    }
}
