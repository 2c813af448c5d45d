/*
 * Stand-in for Google Play's purchase screen. It answers at once, without showing anything: every
 * purchase is unpaid (as if the player cancelled) unless a test has set paidAnswer.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends Activity {

    private static final String LOG_TAG = "PurchaseActivity";

    public interface PaidAnswer {
        boolean isPaid(String sku);
    }

    /**
     * Decides whether a purchase is paid. Nothing in the app or in the stand-ins sets it; only test
     * code may, so outside the tests every purchase is answered unpaid.
     */
    public static PaidAnswer paidAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra(InAppBillingService.EXTRA_SKU);
        Intent data = new Intent();
        if (paidAnswer != null && paidAnswer.isPaid(sku)) {
            try {
                data.putExtra(InAppBillingService.INAPP_PURCHASE_DATA, new JSONObject()
                        .put("packageName", getPackageName()).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            data.putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_OK);
            setResult(RESULT_OK, data);
            Log.d(LOG_TAG, String.format("%s paid", sku));
        } else {
            data.putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, data);
            Log.d(LOG_TAG, String.format("%s not paid", sku));
        }
        finish();
    }
}
