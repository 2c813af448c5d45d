/*
 * Stand-in for Google Play's in-app billing service (the store behind purchases). It knows this
 * app's products with their prices, connects asynchronously (the connection is posted to the main
 * thread, as a bound service would answer), answers price queries and hands out the buy intent for
 * PurchaseActivity, which answers every purchase unpaid unless a test says otherwise.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService {

    private static final String LOG_TAG = "InAppBillingService";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String EXTRA_SKU = "SKU";

    /**
     * The products this app has in the store: SKU and price.
     */
    private static final String[][] PRODUCTS = {
            {"coins_1000", "$0.99"},
            {"coins_3000", "$1.99"},
            {"coins_7000", "$3.99"},
            {"coins_15000", "$6.99"}
    };

    public interface ServiceConnection {
        void onServiceConnected(InAppBillingService service);
    }

    private final Context context;

    private InAppBillingService(Context context) {
        this.context = context;
    }

    public static void bind(Context context, final ServiceConnection connection) {
        final InAppBillingService service = new InAppBillingService(context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "connected");
                connection.onServiceConnected(service);
            }
        });
    }

    /**
     * Answers RESPONSE_CODE and DETAILS_LIST, one JSON object (productId, type, price) per known
     * SKU asked for; unknown SKUs are left out.
     */
    public Bundle getSkuDetails(String packageName, List<String> skus) {
        Bundle answer = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String[] product : PRODUCTS) {
                if (skus.contains(product[0])) {
                    details.add(new JSONObject().put("productId", product[0]).put("type", "inapp")
                            .put("price", product[1]).toString());
                }
            }
        } catch (JSONException e) {
            answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
            return answer;
        }
        Log.d(LOG_TAG, String.format("sku details for %s: %s", packageName, details));
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    public Intent getBuyIntent(String sku) {
        return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_SKU, sku);
    }
}
