/*
 * Opens the recharge screen from the given context, after first calling the phone utility's
 * portal-type lookup with that same context.
 */
package com.renvonor.common.payment;

import android.content.Context;
import android.content.Intent;

import com.renvonor.ui.activity.RechargeActivity;
import com.renvonor.util.PhoneUtil;

public class PaymentUtil {

    public static void payment(Context mContext) {
        PhoneUtil.getPortalType(mContext);
        Intent intent = new Intent(mContext, RechargeActivity.class);
        mContext.startActivity(intent);
    }
}
