/*
 * Handles a billing result broadcast. It logs every field of the extras. When billing_status is 2,
 * it adds credit_amount to the stored user's money, saves the user and broadcasts the
 * PaysuccessAction intent.
 */
package com.renvonor.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

public class PaymentStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 for a missing key, so a broadcast without billing_status is only
        // logged.
        Logger.d("- billing_status:  " + bundle.getInt("billing_status"));
        Logger.d("- credit_amount:   " + bundle.getString("credit_amount"));
        Logger.d("- credit_name:     " + bundle.getString("credit_name"));
        Logger.d("- message_id:      " + bundle.getString("message_id"));
        Logger.d("- payment_code:    " + bundle.getString("payment_code"));
        Logger.d("- price_amount:    " + bundle.getString("price_amount"));
        Logger.d("- price_currency:  " + bundle.getString("price_currency"));
        Logger.d("- product_name:    " + bundle.getString("product_name"));
        Logger.d("- service_id:      " + bundle.getString("service_id"));
        Logger.d("- user_id:         " + bundle.getString("user_id"));

        // billing status 2: payment succeeded
        if (bundle.getInt("billing_status") == 2) {
            Intent paysuccessIntenet = new Intent("com.renvonor.bussiness.payment.ui.PaysuccessAction");
            UserInfo user = SPUtil.getUserLoginInfo(context);
            // credit_amount must be a decimal integer string. For example, money 100 plus "25"
            // saves 125. A missing or non-numeric value throws NumberFormatException before the
            // save and the broadcast.
            user.setMoney(user.getMoney() + Integer.parseInt(bundle.getString("credit_amount")));
            SPUtil.saveUserLoginInfo(context, user);
            // Sent after the save, so listeners that reread the stored user see the new balance.
            context.sendBroadcast(paysuccessIntenet);
        }
    }

}
