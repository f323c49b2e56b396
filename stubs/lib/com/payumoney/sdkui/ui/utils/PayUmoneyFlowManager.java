/*
 * Stand-in for the PayUmoney payment SDK (not served): starts the payment flow, here the
 * stand-in PayUmoneyActivity, for result with REQUEST_CODE_PAYMENT. The result comes back to the
 * calling activity's onActivityResult with a TransactionResponse under
 * INTENT_EXTRA_TRANSACTION_RESPONSE.
 */
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;

import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.sdkui.ui.activities.PayUmoneyActivity;

public class PayUmoneyFlowManager {

    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    /** style and isOverrideResultScreen are the real SDK's look-and-feel options; the stand-in shows nothing. */
    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam paymentParam, Activity activity,
                                          int style, boolean isOverrideResultScreen) {
        Intent intent = new Intent(activity, PayUmoneyActivity.class);
        intent.putExtra(PayUmoneyActivity.EXTRA_PARAMS, paymentParam.getParams());
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
