/*
 * Drives the guess game through its real screens under Robolectric: each test builds
 * GuessActivity, taps views found by id among those shown, and checks the views, the static
 * GuessActivity.parts list and Settings. A level is opened by matching a picture's tag to a Hero
 * object from GuessActivity.parts, then answered by tapping visible keys letter by letter, running
 * the main looper after each tap. Every start replaces the activity and controller fields, so
 * helpers act on the latest screen. Boost drops are steered by writing BoostGenerator's static
 * counter through reflection.
 */
package ru.dorrenia.heromania;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.dorrenia.heromania.dialogs.CoinBuyActivity;
import ru.dorrenia.heromania.dialogs.FreeMoneyActivity;
import ru.dorrenia.heromania.dialogs.UnlockPartActivity;
import ru.dorrenia.heromania.types.Hero;
import ru.dorrenia.heromania.types.PartHero;
import ru.dorrenia.heromania.types.Question;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guess game as a player meets it: the parts list, a level, hints, saves and unlocking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class GuessGameTest {

    /**
     * Replaced by each start and after a recreate; every view helper searches this activity's
     * window.
     */
    private GuessActivity activity;

    @Before
    public void setUp() {
        // Runs before every test; the coin checks below expect 150 coins at the start of each
        // test.
        TestSupport.prepare();
    }

    @Test
    public void listShowsThreePartsWithOnlyTheFirstOpen() {
        // Only part 0 has an open header; inside it hero(0, 2) has no foreground, while a hero of
        // locked part 2 shows the locked picture.
        start();
        List<View> open = views(R.id.part_header_open_root);
        assertEquals(1, open.size());
        assertEquals(2, views(R.id.part_header_locked_root).size());
        assertEquals("Greek myths", title(open.get(0)));
        assertEquals(0, overlay(hero(0, 2)));
        assertEquals(R.drawable.locked_image, overlay(hero(2, 0)));
    }

    @Test
    public void aFourthHeroGetsARowOfItsOwnAndARebuiltScreenShowsOneList() throws Exception {
        // The row is written before start, so the load of the levels includes it: part 1 gets a
        // fourth hero at index 3, and the shown pictures are 3 + 3 + 3 + 1 = 10.
        android.database.sqlite.SQLiteDatabase db = new DBMainHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO guess_hero(id, part_id, part_order, answer, pic) VALUES (?, ?, ?, ?, ?)",
                new Object[]{10, 1, 4, "MEDUSA", "heroes/zeus.png"});
        db.close();
        start();
        assertEquals(0, overlay(hero(0, 3)));
        assertEquals(10, views(R.id.part_img_level).size());
        // recreate hands back a new activity, so the field is reset before checking that the
        // rebuilt screen holds one list and one open header.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(1, views(R.id.listView1).size());
        assertEquals(1, views(R.id.part_header_open_root).size());
    }

    @Test
    public void rightNameCompletesTheLevelForGood() {
        start();
        open(0, 0);
        type("ZEUS");
        assertEquals("ZEUS", cells());
        assertEquals(View.GONE, page().findViewById(R.id.LF_keys_top).getVisibility());
        // A second start builds a new activity that must read the completion from saved progress;
        // reopening shows the saved answer, and the next level's bar title is its index plus one.
        start();
        assertTrue(hero(0, 0).isCompleted());
        assertEquals(R.drawable.completed_image, overlay(hero(0, 0)));
        open(0, 0);
        assertEquals("ZEUS", cells());
        back();
        open(0, 1);
        assertEquals("Level 2", barTitle());
    }

    @Test
    public void rightNameDropsABoostOnceItsChanceIsFull() throws Exception {
        // counter is static, so set(null, ...) writes it; the test expects 30 misses to make the
        // next right answer drop a boost and the counter to go back to 0.
        java.lang.reflect.Field misses = BoostGenerator.class.getDeclaredField("counter");
        misses.setAccessible(true);
        misses.set(null, 30);
        start();
        open(0, 0);
        type("ZEUS");
        Intent drop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ru.dorrenia.heromania.dialogs.BoostGetActivity.class.getName(), drop.getComponent().getClassName());
        assertEquals(0, misses.get(null));
        int boost = drop.getIntExtra(BoostGenerator.BOOST_KEY, BoostGenerator.BOOST_NONE);
        // Building the dialog from the dropped intent adds the boost; every count starts at 2, so
        // only the dropped kind reads 3.
        Robolectric.buildActivity(ru.dorrenia.heromania.dialogs.BoostGetActivity.class, drop).setup();
        Settings s = Settings.getInstance();
        int[] counts = {s.getBoostLifeCount(), s.getBoostCoinCount(), s.getBoostTimeCount()};
        // counts[b - 1] lines up with the loop only while BOOST_LIFE is 1 and the kinds run life,
        // coin, time in consecutive values.
        for (int b = BoostGenerator.BOOST_LIFE; b <= BoostGenerator.BOOST_TIME; b++)
            assertEquals(b == boost ? 3 : 2, counts[b - 1]);
    }

    @Test
    public void wrongNameStaysToBeCorrected() {
        start();
        open(0, 0);
        type("SUEZ");
        assertEquals("SUEZ", cells());
        assertFalse(hero(0, 0).isCompleted());
        // Tapping a filled cell empties it, so the joined text reads UEZ, and the next typed
        // letter fills that empty cell again.
        cell(0).performClick();
        assertEquals("UEZ", cells());
        type("S");
        assertEquals("SUEZ", cells());
    }

    @Test
    public void hintsOpenLettersForCoins() {
        start();
        open(0, 1);
        type("E");
        // The player's E is in the cells before the letter hint; afterwards the cells read only
        // the hint's H.
        page().findViewById(R.id.LF_hint_letter).performClick();
        assertEquals("H", cells());
        assertEquals(150 - LevelFragment.COST_HINT_LETTER, Settings.getInstance().getCoins());
        // The half-word hint opens the first four of the eight letters; both hints together cost
        // 80 coins, leaving 70.
        page().findViewById(R.id.LF_hint_half_word).performClick();
        assertEquals("HERC", cells());
        assertEquals(150 - 80, Settings.getInstance().getCoins());
        assertFalse(page().findViewById(R.id.LF_hint_half_word).isEnabled());
        // Cell 0 was opened by a hint, so tapping it leaves it filled.
        cell(0).performClick();
        idle();
        assertEquals("HERC", cells());
        assertEquals("70", ((TextView) activity.findViewById(R.id.AB_text_coins)).getText().toString());
    }

    @Test
    public void tooFewCoinsOfferFreeCoinsOrTheShop() throws Exception {
        start();
        // Brings the coins to 0, so a letter hint cannot be paid.
        Settings.getInstance().addCoins(-150);
        open(0, 0);
        page().findViewById(R.id.LF_hint_letter).performClick();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeMoneyActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("", cells());
        // Answering the free-coins offer with RESULT_OK pays Appodeal.REWARD_AMOUNT.
        shadowOf(activity).receiveResult(offer, Activity.RESULT_OK, null);
        assertEquals(Appodeal.REWARD_AMOUNT, Settings.getInstance().getCoins());

        Settings.getInstance().addCoins(-Appodeal.REWARD_AMOUNT);
        // With loadedTypes set to 0, the next unpaid hint opens the coin shop instead of the
        // free-coins offer.
        java.lang.reflect.Field loaded = Appodeal.class.getDeclaredField("loadedTypes");
        loaded.setAccessible(true);
        loaded.set(null, 0);
        page().findViewById(R.id.LF_hint_letter).performClick();
        assertEquals(CoinBuyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completingPartOneUnlocksPartTwoOnReturn() {
        start();
        completePartOne();
        back();
        assertEquals(2, views(R.id.part_header_open_root).size());
        assertTrue(GuessActivity.parts.get(1).isAvailable());
    }

    @Test
    public void aDialogAfterBackFromACompletedPartKeepsTheOpenLevel() throws Exception {
        // Misses this low are taken here to keep boost dialogs from opening during the run.
        boostMisses(-1000);
        start();
        completePartOne();
        back();
        open(1, 0);
        type("TH");
        activity.findViewById(R.id.AB_coin).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        // Activities started earlier in the run sit ahead in the queue, so they are skipped until
        // the shop's intent comes up.
        while (!shop.getComponent().getClassName().equals(CoinBuyActivity.class.getName()))
            shop = shadowOf(activity).getNextStartedActivity();
        // Pausing around the shop mimics leaving and coming back; afterwards the level page of
        // part 2 must still show the two typed letters.
        controller.pause();
        Robolectric.buildActivity(CoinBuyActivity.class, shop).setup().get().findViewById(R.id.ACB_quit).performClick();
        controller.resume();
        idle();
        assertTrue(page().isShown());
        assertEquals("TH", cells());
        assertEquals("Level 1", barTitle());
    }

    @Test
    public void aBoostOnTheLastHeroOfAPartReturnsToTheTitledList() throws Exception {
        boostMisses(-1000);
        start();
        open(0, 0);
        type("ZEUS");
        // Advances the main looper's clock one second, so work posted with a delay after a right
        // answer runs before the next word.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        type("HERCULES");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Set just before the last hero of part 1, so only that answer drops a boost.
        boostMisses(30);
        type("ACHILLES");
        Intent drop = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        // Confirming the boost dialog while paused, then resuming, must land on the level list,
        // where part 2 is now open.
        Robolectric.buildActivity(ru.dorrenia.heromania.dialogs.BoostGetActivity.class, drop).setup().get()
                .findViewById(R.id.ABG_OK).performClick();
        controller.resume();
        idle();
        assertEquals("Choose a level", barTitle());
        assertEquals(2, views(R.id.part_header_open_root).size());
    }

    @Test
    public void unlockingAPartCosts500Coins() {
        start();
        // 150 + 450 = 600 coins; the unlock takes 500, leaving 100, and unlocked part 2 becomes
        // the second open header.
        Settings.getInstance().addCoins(450);
        Intent unlock = unlock(2);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(activity).receiveResult(unlock, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        idle();
        assertEquals(100, Settings.getInstance().getCoins());
        assertEquals("Legends of King Arthur", title(views(R.id.part_header_open_root).get(1)));

        // With 100 coins left the dialog cancels and sends the player to the shop, and the part
        // stays locked.
        unlock(1);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertEquals(CoinBuyActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertFalse(GuessActivity.parts.get(1).isAvailable());
    }

    @Test
    public void russianContentInRussian() throws Exception {
        // Russian content is read both straight from DBMainHelper with language ru and through the
        // screens after Settings switches language; the Russian answer completes the level.
        assertEquals("Греческие мифы", new DBMainHelper(RuntimeEnvironment.getApplication(), "ru").loadGuessLevels().get(0).getName());
        Settings.getInstance().setLanguage("ru");
        start();
        assertEquals("Греческие мифы", title(views(R.id.part_header_open_root).get(0)));
        open(0, 0);
        type("ЗЕВС");
        assertTrue(hero(0, 0).isCompleted());
    }

    @Test
    public void partIsCompletedWhenEveryHeroIs() {
        PartHero part = new PartHero(1, "part");
        ArrayList<Hero> heroes = new ArrayList<>();
        heroes.add(new Hero(1, 1, "A", "a.png"));
        heroes.add(new Hero(2, 2, "B", "b.png"));
        part.setHeroes(heroes);
        heroes.get(0).setCompleted(true);
        assertFalse(part.isCompleted());
        heroes.get(1).setCompleted(true);
        assertTrue(part.isCompleted());
    }

    @Test
    public void upgradeFromVersion10KeepsProgressEarlierWipesIt() throws Exception {
        DBMainHelper db = new DBMainHelper(RuntimeEnvironment.getApplication());
        ArrayList<PartHero> parts = db.loadGuessLevels();
        parts.get(0).getHeroes().get(1).setCompleted(true);
        db.saveGuessLevels(parts.get(0));
        parts.get(2).setAvailable(true);
        db.saveGuessLevels(parts.get(2));

        // An upgrade from version 10 keeps a completed hero and an opened part; one from version 9
        // resets both.
        db.onUpgrade(db.getWritableDatabase(), 10, 11);
        parts = db.loadGuessLevels();
        assertTrue(parts.get(0).getHeroes().get(1).isCompleted());
        assertTrue(parts.get(2).isAvailable());

        db.onUpgrade(db.getWritableDatabase(), 9, 11);
        parts = db.loadGuessLevels();
        assertFalse(parts.get(0).getHeroes().get(1).isCompleted());
        assertFalse(parts.get(2).isAvailable());
        assertEquals(3, parts.get(2).getHeroes().size());
        // Asking for 100 ids yields the 15 the test expects, so the list is limited by the
        // content; each question has three wrong answers, none equal to the right one.
        List<Integer> ids = db.generateQuizQuestionsId(100);
        assertEquals(15, ids.size());
        for (int id : ids) {
            Question q = db.getQuizQuestion(id);
            assertEquals(3, q.getWrongAnswers().size());
            assertFalse(q.getWrongAnswers().contains(q.getRightAnswer()));
        }
    }

    // --- helpers ---

    private Activity dialog;
    private ActivityController<GuessActivity> controller;

    private void start() {
        // setup takes the activity through create, start and resume; the looper then runs so
        // posted work lands.
        controller = Robolectric.buildActivity(GuessActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void completePartOne() {
        open(0, 0);
        // The three heroes of part 1 in level order, with a one-second wait after each.
        for (String name : new String[]{"ZEUS", "HERCULES", "ACHILLES"}) {
            type(name);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Sets the count of guesses without a boost, which makes the drop chance. */
    private static void boostMisses(int count) throws Exception {
        java.lang.reflect.Field misses = BoostGenerator.class.getDeclaredField("counter");
        misses.setAccessible(true);
        misses.set(null, count);
    }

    private String barTitle() {
        return ((TextView) activity.findViewById(R.id.AB_title)).getText().toString();
    }

    /**
     * Runs main-looper tasks due now; tasks posted with a delay wait for idleFor.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void back() {
        // Calls onKeyDown on the activity directly with a back key event, then runs the looper so
        // the screen change shows.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Taps the unlock button of a locked part and answers the dialog it opens. */
    private Intent unlock(int part) {
        // Each unlock button carries its PartHero as tag; the one whose index matches is tapped.
        for (View v : views(R.id.phl_unlock))
            if (((PartHero) v.getTag()).getIndex() == part)
                v.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockPartActivity.class.getName(), intent.getComponent().getClassName());
        // Kept in a field so the test can read the dialog's result code and result intent.
        dialog = Robolectric.buildActivity(UnlockPartActivity.class, intent).setup().get();
        dialog.findViewById(R.id.AUPD_unlock).performClick();
        return intent;
    }

    private static Hero hero(int part, int index) {
        // Reads the static list, so it reflects whatever the current activity loaded.
        return GuessActivity.parts.get(part).getHeroes().get(index);
    }

    private void open(int part, int index) {
        for (View v : views(R.id.part_img_level))
            if (v.getTag() == hero(part, index))
                v.performClick();
        idle();
    }

    /** The foreground drawn over a hero's picture in the list, 0 for none. */
    private int overlay(Hero hero) {
        for (View v : views(R.id.part_img_level))
            if (v.getTag() == hero) {
                FrameLayout frame = (FrameLayout) v.getParent();
                // Robolectric's shadow gives the resource id the foreground drawable was made
                // from.
                return frame.getForeground() == null ? 0 : shadowOf(frame.getForeground()).getCreatedFromResId();
            }
        throw new AssertionError("no picture of " + hero.getAnswer());
    }

    private View page() {
        ViewPagerFragment pager = (ViewPagerFragment) activity.getSupportFragmentManager().findFragmentByTag(GuessActivity.VIEW_PAGER_TAG);
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, so this
        // finds the page now on screen.
        return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":"
                + pager.getViewPager().getCurrentItem()).getView();
    }

    private View cell(int i) {
        return ((ViewGroup) page().findViewById(R.id.LF_fields)).getChildAt(i);
    }

    private String cells() {
        ViewGroup fields = (ViewGroup) page().findViewById(R.id.LF_fields);
        StringBuilder sb = new StringBuilder();
        // An empty cell adds nothing to the joined text, so gaps do not show.
        for (int i = 0; i < fields.getChildCount(); i++)
            sb.append(((TextView) fields.getChildAt(i)).getText());
        return sb.toString();
    }

    /** Taps a shown key for each letter. */
    private void type(String word) {
        for (char c : word.toCharArray()) {
            View key = null;
            for (int row : new int[]{R.id.LF_keys_top, R.id.LF_keys_bottom}) {
                ViewGroup keys = (ViewGroup) page().findViewById(row);
                for (int i = 0; i < keys.getChildCount(); i++) {
                    TextView k = (TextView) keys.getChildAt(i);
                    // Takes the first visible key showing the letter, top row before bottom; keys
                    // that are not visible are skipped.
                    if (key == null && k.getVisibility() == View.VISIBLE && k.getText().toString().equals(String.valueOf(c)))
                        key = k;
                }
            }
            // key stays null when no visible key has the letter, and the test then fails here with
            // an exception.
            key.performClick();
            idle();
        }
    }

    private List<View> views(int id) {
        List<View> found = new ArrayList<>();
        // Searching from the decor view covers every fragment in the window; only shown views
        // count, so hidden fragments are left out.
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        // isShown needs the view and all its ancestors visible and attached to a window.
        if (v.getId() == id && v.isShown())
            found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, found);
    }

    private static String title(View header) {
        return ((TextView) header.findViewById(R.id.PH_title)).getText().toString();
    }
}
