/*
 * Coin shop dialog. For each Billing SKU it finds the ShopItemView tagged with that SKU, shows its
 * store price and wires the price button to start a purchase. A separate button grants coins after
 * a rewarded video. Purchase results come back through onActivityResult to Billing, and the dialog
 * then closes.
 */
package ru.dorrenia.heromania.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import ru.dorrenia.heromania.AdsHelper;
import ru.dorrenia.heromania.R;
import ru.dorrenia.heromania.RogueUtils;
import ru.dorrenia.heromania.Settings;
import ru.dorrenia.heromania.ShopItemView;
import ru.dorrenia.heromania.SoundHelper;
import ru.dorrenia.heromania.util.Billing;
import ru.dorrenia.heromania.util.Inventory;
import ru.dorrenia.heromania.util.SkuDetails;

public class CoinBuyActivity extends BaseDialogActivity implements View.OnClickListener{

    public static final int COIN_BUY_ACTIVITY_REQUEST = 231;
    public static final int FREEDOM_FOUND_REQUEST = 235;

    private static final String LOG_TAG = "CoinBuyActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(LOG_TAG, String.format("Request: %d, Response: %d",requestCode,resultCode));

        if (requestCode != FREEDOM_FOUND_REQUEST)
            Billing.getInstance(this).handleActivityResult(requestCode, resultCode, data);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_coin_buy);

        LinearLayout root = findViewById(R.id.ACB_root);

        Inventory inventory = Billing.getInstance(this).getInventory();
        // When the inventory is null, only the log line runs and none of the buttons below get
        // listeners.
        if (inventory == null)
            Log.e(LOG_TAG, "inventory is null. Probably missing GAPPS.");
        else {

            for (String sku : Billing.SKU_LIST) {
                Log.d(LOG_TAG, String.format("check sku: %s", sku));
                SkuDetails skuDetails = null;
                if (inventory != null)
                    skuDetails = inventory.getSkuDetails(sku);
                // The layout must hold a ShopItemView whose tag equals each SKU string; the price
                // is only replaced when store details exist.
                ShopItemView shopItemView = root.findViewWithTag(sku);
                if (skuDetails == null) {
                    Log.d(LOG_TAG, String.format("sku(%s) null", sku));
                } else {
                    Log.d(LOG_TAG, String.format("sku(%s): %s", sku, skuDetails.toString()));
                    shopItemView.setPrice(skuDetails.getPrice());
                }
                View v = shopItemView.findViewById(R.id.SIV_price);
                // The SKU tag is copied onto the price button because the click arrives on that
                // button, and onClick reads the SKU from the clicked view's tag.
                v.setTag(shopItemView.getTag());
                v.setOnClickListener(this);
            }

            AdsHelper.getInstance().init(this);
            findViewById(R.id.ACB_button_ads).findViewById(R.id.SIV_price).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(LOG_TAG, "реклама за купидосы");
                    SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);

                    // The reward listener adds the reported count to the coins, detaches itself so
                    // the reward is not handled twice, and closes the dialog.
                    AdsHelper.getInstance().setOnRewardListener(new AdsHelper.OnRewardVideoShown() {
                        @Override
                        public void onReward(int count, String type) {
                            Settings.getInstance().addCoins(count);
                            AdsHelper.getInstance().setOnRewardListener(null);
                            finish();
                        }
                    }).showRewardVideo();
                }
            });

            findViewById(R.id.ACB_quit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(LOG_TAG,"onClick");

        if (v.getId() != R.id.ACB_button_ads) {
            if (RogueUtils.isFreedomInstalled(getApplication())) {
                Log.d(LOG_TAG, "error!. Freedom is installed!");
                Intent intent = new Intent(getApplicationContext(), FreedomFoundActivity.class);
                startActivityForResult(intent, FREEDOM_FOUND_REQUEST);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                finish();
            } else {
                String tag = (String) v.getTag();
                SoundHelper.getInstance(getApplicationContext()).play(SoundHelper.Sound.SOUND_BUTTON);
                Billing.getInstance(this).launchPurchaseFlow(this, tag);
            }
        }
    }
}
