/*
 * Buys coins through the store's in-app billing. The first getInstance connects to the store and
 * asks it for the prices of SKU_LIST; until that answer the inventory is null. A purchase is started
 * for a result, and the result adds the SKU's coins only when the store reports it paid.
 */
package ru.dorrenia.heromania.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import ru.dorrenia.heromania.Settings;

/**
 * One instance per process, kept in a static field; the context of the first getInstance call is
 * the one used.
 */
public class Billing {

    private static final String LOG_TAG = "Billing";

    /**
     * Index i pairs with index i of SKU_COINS, so both arrays must keep the same order and length;
     * handleActivityResult pays only SKUs listed here.
     */
    public static final String[] SKU_LIST = {"coins_1000", "coins_3000", "coins_7000", "coins_15000"};
    /**
     * Coins per SKU, in the order of SKU_LIST.
     */
    private static final int[] SKU_COINS = {1000, 3000, 7000, 15000};

    /**
     * Request code given to startActivityForResult; handleActivityResult drops results with any
     * other code, so an activity can pass it every result.
     */
    private static final int PURCHASE_REQUEST = 10001;

    private static Billing instance;

    private Context context;
    private InAppBillingService service;
    private Inventory inventory;

    public static Billing getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the long-lived instance holds no activity.
            instance = new Billing(context.getApplicationContext());
        }
        return instance;
    }

    private Billing(Context context) {
        this.context = context;
        // Binding answers later through the callback, so service stays null until then and
        // launchPurchaseFlow refuses to start a purchase before it.
        InAppBillingService.bind(context, new InAppBillingService.ServiceConnection() {
            @Override
            public void onServiceConnected(InAppBillingService service) {
                Billing.this.service = service;
                queryInventory();
            }
        });
    }

    private void queryInventory() {
        Bundle answer = service.getSkuDetails(context.getPackageName(), new ArrayList<>(Arrays.asList(SKU_LIST)));
        // A bundle without a response code counts as an error.
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_ERROR);
        if (response != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            Log.e(LOG_TAG, String.format("sku details failed: %d", response));
            return;
        }
        Inventory result = new Inventory();
        // An entry that is not valid JSON or lacks productId is logged and skipped; the others
        // still go into the inventory.
        for (String json : answer.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
            try {
                result.addSkuDetails(new SkuDetails(json));
            } catch (JSONException e) {
                Log.e(LOG_TAG, "bad sku details: " + json);
            }
        }
        // Set only once fully built, so getInventory returns null or a complete inventory; after a
        // failed answer it stays null.
        inventory = result;
        Log.d(LOG_TAG, "inventory ready");
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void launchPurchaseFlow(Activity activity, String sku) {
        if (service == null) {
            Log.e(LOG_TAG, "store is not connected");
            return;
        }
        Log.d(LOG_TAG, String.format("purchase %s", sku));
        // The store's answer goes to the activity's onActivityResult, which must hand it to
        // handleActivityResult for coins to be added.
        activity.startActivityForResult(service.getBuyIntent(sku), PURCHASE_REQUEST);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST) {
            return;
        }
        // A missing intent counts as an error, so a result with no data pays nothing.
        int response = data == null ? InAppBillingService.BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_ERROR);
        if (resultCode != Activity.RESULT_OK || response != InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            Log.d(LOG_TAG, String.format("purchase not paid: %d/%d", resultCode, response));
            return;
        }
        String json = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        if (json == null) {
            Log.e(LOG_TAG, "no purchase data");
            return;
        }
        try {
            JSONObject purchase = new JSONObject(json);
            // Maps the product to its coins: coins_3000 gives index 1 and SKU_COINS[1] = 3000; an
            // unknown product gives -1 and pays nothing.
            int index = Arrays.asList(SKU_LIST).indexOf(purchase.getString("productId"));
            // purchaseState 0 means purchased
            if (purchase.getInt("purchaseState") == 0 && index >= 0) {
                Log.d(LOG_TAG, String.format("purchased %s: %d coins", SKU_LIST[index], SKU_COINS[index]));
                Settings.getInstance().addCoins(SKU_COINS[index]);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "bad purchase data: " + json);
        }
    }
}
