/*
 * Drives the coin shop, the rate-us prompt, the free-coin offer, the boost dialog and the ad
 * counter through Robolectric, and checks the shared Settings singleton before and after each
 * step. Screens open the way the game opens them: a click records an intent on the shadow
 * activity, the helpers build the target activity from that intent, and its result code and data
 * go back through receiveResult. The static PurchaseActivity.paidAnswer sets, per test, whether a
 * purchase counts as paid, so it is cleared around every test. AdsHelper's private flags are
 * written through reflection so prompts and timed ads can fire at once.
 */
package ru.dorrenia.heromania;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.ImageView;

import com.android.vending.billing.PurchaseActivity;
import com.appodeal.ads.Appodeal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import ru.dorrenia.heromania.dialogs.BoostGetActivity;
import ru.dorrenia.heromania.dialogs.CoinBuyActivity;
import ru.dorrenia.heromania.dialogs.FreeMoneyActivity;
import ru.dorrenia.heromania.dialogs.FreedomFoundActivity;
import ru.dorrenia.heromania.dialogs.RateUsActivity;
import ru.dorrenia.heromania.util.Billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coin shop and the store, free coins for a video, rate-us, the boost dialog and the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAdsTest {

    /**
     * Expected price labels in the order of Billing.SKU_LIST; the loop that reads them uses the
     * SKU list length, so the list must not be longer than these four entries.
     */
    private static final String[] PRICES = {"$0.99", "$1.99", "$3.99", "$6.99"};

    private Application app;

    @Before
    public void setUp() {
        // Runs before anything reads Settings, so each test starts from the state the shared
        // preparation sets up.
        TestSupport.prepare();
        app = RuntimeEnvironment.getApplication();
        // A static field outlives a single test in the same JVM; clearing it means a purchase
        // counts as unpaid unless a test sets an answer, which the first buy in the coin test
        // relies on.
        PurchaseActivity.paidAnswer = null;
    }

    @After
    public void tearDown() {
        PurchaseActivity.paidAnswer = null;
    }

    private static void idle() {
        // Runs the posted main-looper tasks, so handlers and delayed UI work the activities queued
        // are done before the next assertion.
        shadowOf(getMainLooper()).idle();
    }

    /** The shop as the coin icon of the game's action bar opens it. */
    private CoinBuyActivity openShop() {
        GuessActivity game = Robolectric.buildActivity(GuessActivity.class).setup().get();
        // Lets the game finish its posted start-up work before the coin icon is clicked.
        idle();
        game.findViewById(R.id.AB_coin).performClick();
        ShadowActivity.IntentForResult opened = startedForResult(game);
        assertEquals(CoinBuyActivity.class.getName(), opened.intent.getComponent().getClassName());
        CoinBuyActivity shop = Robolectric.buildActivity(CoinBuyActivity.class, opened.intent).setup().get();
        idle();
        return shop;
    }

    /** The activity the given one started for a result (dropped from the plain started list too). */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Also takes the same intent off the plain started queue, so a later
        // getNextStartedActivity, such as the one rateUs returns, does not see this one again.
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    private static Button price(Activity shop, String sku) {
        // Looks up the SKU's row by its tag inside the shop root, then the price button within
        // that row, so each SKU is reached through its own row.
        return (Button) shop.findViewById(R.id.ACB_root).findViewWithTag(sku).findViewById(R.id.SIV_price);
    }

    /** Clicks the SKU's price, lets the store stand-in answer and hands its answer to the shop. */
    private static void buy(CoinBuyActivity shop, String sku) {
        price(shop, sku).performClick();
        Intent purchase = startedForResult(shop).intent;
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The store is only created; its result code and intent are read back right after
        // creation.
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, purchase).create().get();
        // Hands the store's answer to the shop's result handling, just as the system would after
        // the store screen closes.
        shadowOf(shop).receiveResult(purchase, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        idle();
    }

    @Test
    public void coinIconOpensShopWithStorePricesAndOnlyPaidPurchasesAddCoins() {
        int coins = Settings.getInstance().getCoins();
        CoinBuyActivity shop = openShop();
        for (int i = 0; i < Billing.SKU_LIST.length; i++) {
            assertEquals(PRICES[i], price(shop, Billing.SKU_LIST[i]).getText().toString());
        }

        // paidAnswer is still null here, so the test expects the coin count to stay the same and
        // the shop to close anyway.
        buy(shop, "coins_1000");
        assertEquals(coins, Settings.getInstance().getCoins());
        assertTrue(shop.isFinishing());

        // Every SKU now counts as paid, so buying coins_3000 must add exactly 3000 coins.
        PurchaseActivity.paidAnswer = sku -> true;
        shop = openShop();
        buy(shop, "coins_3000");
        assertEquals(coins + 3000, Settings.getInstance().getCoins());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void purchaseWithFreedomInstalledOpensFreedomNotice() {
        PackageInfo freedom = new PackageInfo();
        freedom.packageName = "cc.madkite.freedom";
        freedom.applicationInfo = new ApplicationInfo();
        freedom.applicationInfo.packageName = freedom.packageName;
        // Registers this package with the shadow package manager, so the shop finds it installed
        // when a price is clicked.
        shadowOf(app.getPackageManager()).installPackage(freedom);
        PurchaseActivity.paidAnswer = sku -> true;
        int coins = Settings.getInstance().getCoins();

        CoinBuyActivity shop = openShop();
        price(shop, "coins_1000").performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(FreedomFoundActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(shop).getNextStartedActivity());
        assertTrue(shop.isFinishing());
        // Coins stay the same even though paidAnswer would report every purchase as paid, because
        // no purchase was started.
        assertEquals(coins, Settings.getInstance().getCoins());
    }

    @Test
    public void freeCoinsForVideo() {
        FreeMoneyActivity offer = Robolectric.buildActivity(FreeMoneyActivity.class).setup().get();
        offer.findViewById(R.id.AFMD_yes).performClick();
        // Yes ends the offer with RESULT_OK and No with RESULT_CANCELED; the caller tells the two
        // answers apart by this code alone.
        assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());
        offer = Robolectric.buildActivity(FreeMoneyActivity.class).setup().get();
        offer.findViewById(R.id.AFMD_no).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offer).getResultCode());
        assertTrue(offer.isFinishing());

        int coins = Settings.getInstance().getCoins();
        CoinBuyActivity shop = openShop();
        // The price button in the shop's ads row; one click must add Appodeal.REWARD_AMOUNT coins
        // and close the shop.
        shop.findViewById(R.id.ACB_button_ads).findViewById(R.id.SIV_price).performClick();
        assertEquals(coins + Appodeal.REWARD_AMOUNT, Settings.getInstance().getCoins());
        assertTrue(shop.isFinishing());
    }

    private static void setAdsFlag(String name, boolean value) throws ReflectiveOperationException {
        // These flags are set by the helper's one-second timer after minutes of play.
        Field f = AdsHelper.class.getDeclaredField(name);
        // The fields are private, so access checks must be lifted before the write.
        f.setAccessible(true);
        f.setBoolean(AdsHelper.getInstance(), value);
    }

    /** Shows rate-us from the game (as after a part), clicks the button and returns the answer. */
    private static Intent rateUs(GuessActivity game, int button) throws ReflectiveOperationException {
        // The prompt is allowed, and it is marked as not yet shown, so showRateUs starts the
        // dialog even if an earlier call in the same test already showed it.
        setAdsFlag("canShowRateUs", true);
        setAdsFlag("isRateUsActivityShown", false);
        AdsHelper.getInstance().showRateUs(game);
        ShadowActivity.IntentForResult asked = startedForResult(game);
        assertEquals(RateUsActivity.REQUEST, asked.requestCode);
        RateUsActivity dialog = Robolectric.buildActivity(RateUsActivity.class, asked.intent).setup().get();
        dialog.findViewById(button).performClick();
        shadowOf(game).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Only an activity started after the dialog's answer shows up here; the dialog's own
        // intent was already taken off this queue by startedForResult.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void rateUsYesOpensStorePageNoStopsAskingLaterAsksOnLaterRun() throws Exception {
        GuessActivity game = Robolectric.buildActivity(GuessActivity.class).setup().get();

        // Later starts nothing and keeps the prompt on for future runs.
        assertNull(rateUs(game, R.id.ARU_later));
        assertTrue(Settings.getInstance().getShowRateUsActivity());
        RateUsActivity back = Robolectric.buildActivity(RateUsActivity.class).setup().get();
        // Pressing back must give the same RESULT_LATER code as the Later button.
        back.onBackPressed();
        assertEquals(RateUsActivity.RESULT_LATER, shadowOf(back).getResultCode());
        // not again in this run
        AdsHelper.getInstance().showRateUs(game);
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // No starts nothing and turns the prompt off for good.
        assertNull(rateUs(game, R.id.ARU_no));
        assertFalse(Settings.getInstance().getShowRateUsActivity());

        // Turns the prompt back on so the Yes path can be reached; Yes must open the store page
        // for this package and then turn the prompt off.
        Settings.getInstance().setShowRateUsActivity(true);
        Intent market = rateUs(game, R.id.ARU_yes);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertFalse(Settings.getInstance().getShowRateUsActivity());
    }

    @Test
    public void boostDialogGrantsTheBoostItShows() {
        int[] images = {R.drawable.life_boost, R.drawable.coin_boost, R.drawable.time_boost};
        // The loop assumes the boost constants run one after another from 1 up to BOOST_TIME,
        // since boost - 1 indexes images and the three counts in the order life, coin, time.
        for (int boost = BoostGenerator.BOOST_LIFE; boost <= BoostGenerator.BOOST_TIME; boost++) {
            int[] before = {Settings.getInstance().getBoostLifeCount(), Settings.getInstance().getBoostCoinCount(),
                    Settings.getInstance().getBoostTimeCount()};
            Intent intent = new Intent(app, BoostGetActivity.class).putExtra(BoostGenerator.BOOST_KEY, boost);
            BoostGetActivity dialog = Robolectric.buildActivity(BoostGetActivity.class, intent).setup().get();
            ImageView image = dialog.findViewById(R.id.ABG_boost);
            // The dialog must show the drawable of the boost passed in the intent extra.
            assertEquals(images[boost - 1], shadowOf(image.getDrawable()).getCreatedFromResId());
            int[] after = {Settings.getInstance().getBoostLifeCount(), Settings.getInstance().getBoostCoinCount(),
                    Settings.getInstance().getBoostTimeCount()};
            for (int i = 0; i < 3; i++) {
                // The boost is granted while the dialog is being set up, before OK is clicked. For
                // example, boost 2 must raise only the coin boost count by one, and the life and
                // time counts stay the same.
                assertEquals(before[i] + (i == boost - 1 ? 1 : 0), after[i]);
            }
            dialog.findViewById(R.id.ABG_OK).performClick();
            assertTrue(dialog.isFinishing());
        }
    }

    @Test
    public void adsShowByLevelCountAndByTimeAndTheGameGoesOn() throws Exception {
        GuessActivity game = Robolectric.buildActivity(GuessActivity.class).setup().get();
        final int[] goOn = {0};
        // Counts each time the listener fires, that is, each time play may go on.
        AdsHelper ads = AdsHelper.getInstance().setOnShownListener(() -> goOn[0]++);

        ads.addCounter(2);
        // A counter of 2 is too low for a level ad and a total of 3 is enough; the listener fires
        // either way, and after an ad the counter is back at 0, so the next call shows nothing.
        assertFalse(ads.showAdvertisment(AdsHelper.AdvertismentMode.MODE_LEVEL));
        assertEquals(1, goOn[0]);
        ads.addCounter(1);
        assertTrue(ads.showAdvertisment(AdsHelper.AdvertismentMode.MODE_LEVEL));
        assertEquals(2, goOn[0]);
        assertEquals(0, ads.getCounter());
        assertFalse(ads.showAdvertisment(AdsHelper.AdvertismentMode.MODE_LEVEL));

        // A timed ad shows only after canShowForTime is set, and only once, because the flag does
        // not stay set after that ad.
        assertFalse(ads.showAdvertisment(AdsHelper.AdvertismentMode.MODE_TIME));
        setAdsFlag("canShowForTime", true);
        assertTrue(ads.showAdvertisment(AdsHelper.AdvertismentMode.MODE_TIME));
        assertFalse(ads.showAdvertisment(AdsHelper.AdvertismentMode.MODE_TIME));
        // Six calls to showAdvertisment, three by level and three by time, fire the listener six
        // times, so it fires on every call whether or not an ad is shown.
        assertEquals(6, goOn[0]);
    }
}
