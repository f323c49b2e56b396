/*
 * Stand-in for the PayUmoney payment SDK (not served): the payment screen. It shows nothing and
 * at once returns RESULT_OK with a TransactionResponse. The flow answers unpaid (FAILED) unless
 * a test sets paidForTests; the app's code never sets it.
 * Register in the manifest: com.payumoney.sdkui.ui.activities.PayUmoneyActivity
 */
package com.payumoney.sdkui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PayUmoneyActivity extends Activity {

    public static final String EXTRA_PARAMS = "payumoney_params";

    /** Test-only switch: true makes the next transactions SUCCESSFUL. Default false (unpaid). */
    public static boolean paidForTests = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = paidForTests;
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", paid ? "success" : "failure");
            Object params = getIntent().getSerializableExtra(EXTRA_PARAMS);
            if (params instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) params;
                reply.put("txnid", map.get("txnid"));
                reply.put("amount", map.get("amount"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        TransactionResponse response = new TransactionResponse(
                paid ? TransactionResponse.TransactionStatus.SUCCESSFUL : TransactionResponse.TransactionStatus.FAILED,
                reply.toString());
        Intent data = new Intent();
        data.putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, response);
        setResult(RESULT_OK, data);
        finish();
    }
}
