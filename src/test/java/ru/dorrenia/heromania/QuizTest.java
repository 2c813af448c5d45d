/*
 * Drives QuizActivity's screens under Robolectric and checks titles, lives, coins in Settings, the
 * statistics post and which fragments exist. Answers are picked by looking up the shown question's
 * right answer in the content database and tapping its button, or another one for a wrong answer.
 * The game clock runs on a java.util.Timer thread, so tests wait with short real sleeps plus
 * main-looper runs, and tearDown cancels that Timer through reflection. The statistics address
 * comes from a system property, saved in setUp and restored in tearDown, so one test can point it
 * at a local HTTP server.
 */
package ru.dorrenia.heromania;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.dorrenia.heromania.dialogs.RogueActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quiz as a player goes through it: boosts on the start screen, timed questions, the result
 * with its coins, the statistics post, retry/quit, the rogue check and the easter egg.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Answer buttons in shown order; the indexes rightIndex returns point into this array.
     */
    private static final int[] ANSWERS = {R.id.QGF_answer_0, R.id.QGF_answer_1, R.id.QGF_answer_2, R.id.QGF_answer_3};

    private QuizActivity activity;
    private ActivityController<QuizActivity> controller;
    private SQLiteDatabase db;
    private HttpServer server;
    private String statisticsUrl;

    @Before
    public void setUp() {
        TestSupport.prepare();
        // A device has an id, and Volley sends no form with a null field.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "quiz-test-device");
        // Unless pointed at a stand-in, statistics of tests that do not look at them go nowhere.
        statisticsUrl = System.getProperty(QuizStatistics.URL_PROPERTY);
        // The earlier value stays in statisticsUrl so tearDown can restore or clear it.
        if (statisticsUrl == null) System.setProperty(QuizStatistics.URL_PROPERTY, "http://127.0.0.1:1/");
    }

    @After
    public void tearDown() throws Exception {
        if (activity != null) {
            // The Timer would keep ticking on its own thread into later tests, so it is cancelled
            // through the private field.
            Field f = QuizActivity.class.getDeclaredField("timer");
            f.setAccessible(true);
            if (f.get(activity) != null) ((Timer) f.get(activity)).cancel();
        }
        if (db != null) db.close();
        // stop(0) closes the server without waiting for open exchanges.
        if (server != null) server.stop(0);
        if (statisticsUrl == null) System.clearProperty(QuizStatistics.URL_PROPERTY);
        else System.setProperty(QuizStatistics.URL_PROPERTY, statisticsUrl);
    }

    @Test
    public void startScreenShowsBoostCountsAndSelectsOnlyBoostsLeft() {
        // With no time boosts left, tapping that boost must not select it; the coin boost toggles
        // on each tap.
        Settings.getInstance().setBoostTimeCount(0);
        open();
        assertEquals("Quiz", title());
        assertEquals("2", counter(R.id.QSF_boost_coin));
        assertEquals("2", counter(R.id.QSF_boost_life));
        assertEquals("0", counter(R.id.QSF_boost_time));
        tap(R.id.QSF_boost_coin);
        assertTrue(boost(R.id.QSF_boost_coin).IsPressed());
        tap(R.id.QSF_boost_coin);
        assertFalse(boost(R.id.QSF_boost_coin).IsPressed());
        tap(R.id.QSF_boost_time);
        assertFalse(boost(R.id.QSF_boost_time).IsPressed());
    }

    @Test
    public void questionsRunOnTheClockRightMovesOnWrongCostsOneLife() throws Exception {
        open();
        start();
        // The clock may tick before the title is read, so both the full minute and 0:5x are
        // accepted.
        awaitTitle("(1:00|0:5\\d)");
        View first = game();
        assertEquals("\u2665\u2665\u2665", text(first, R.id.QGF_lives));
        for (int id : ANSWERS) assertTrue(first.findViewById(id).isShown());
        answer(true);
        View second = game();
        // A right answer must replace the game view with a new one.
        assertNotEquals(first, second);
        assertEquals(3, text(second, R.id.QGF_lives).length());
        // a second tap on the same question is not counted
        View wrong = second.findViewById(ANSWERS[wrongIndex(second)]);
        wrong.performClick();
        wrong.performClick();
        idle();
        assertEquals(2, text(game(), R.id.QGF_lives).length());
    }

    @Test
    public void lossPaysHalfDoubledByCoinBoostSendsStatisticsAndQuitCloses() throws Exception {
        final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter makes next() read the whole body; the handler runs on the server's
            // thread, so bodies go through a blocking queue.
            posts.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty(QuizStatistics.URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/stats");
        open();
        tap(R.id.QSF_boost_coin);
        start();
        // Selected boosts are spent at start: 2 coin boosts become 1.
        assertEquals(1, Settings.getInstance().getBoostCoinCount());
        for (int i = 0; i < 3; i++) answer(true);
        for (int i = 0; i < 2; i++) answer(false);
        // Two wrong answers leave one life, so there is no result yet.
        assertNull(result());
        answer(false);
        assertNull(game());
        assertEquals("You lose", title());
        // 3 right answers = 3, penalty 3 / -2 = -1, then x2
        String text = text(result(), R.id.QRF_text);
        // Java division truncates toward zero, so 3 / -2 is -1: (3 - 1) x 2 = 4, and 150 + 4 = 154
        // coins.
        assertTrue(text, text.contains("Penalty: -1\nCoin boost: x2\nTotal: 4"));
        assertEquals(154, Settings.getInstance().getCoins());
        assertEquals("154", text(activity.findViewById(R.id.actionbar), R.id.AB_text_coins));

        // The post is sent off the main thread, so the test waits up to 10 seconds for it.
        String body = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("no statistics posted", body);
        Map<String, String> fields = new HashMap<>();
        // Splits the form body into fields and URL-decodes each value.
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("0", fields.get("is_win"));
        assertEquals("3", fields.get("correct_count"));
        assertEquals("4", fields.get("earn"));
        assertEquals("1", fields.get("is_coin_boost"));
        assertEquals("0", fields.get("lives_count"));
        assertEquals("en", fields.get("lang"));
        assertEquals("quiz-test-device", fields.get("device_id"));

        result().findViewById(R.id.QRF_quit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifeAndTimeBoostsGiveFourLivesAndSeventySecondsAWinPaysAndRetryStartsOver() throws Exception {
        open();
        tap(R.id.QSF_boost_life);
        tap(R.id.QSF_boost_time);
        long begin = System.currentTimeMillis();
        start();
        // Life and time boosts drop from 2 to 1 at start while the coin boost stays at 2.
        assertEquals(2, Settings.getInstance().getBoostCoinCount());
        assertEquals(1, Settings.getInstance().getBoostLifeCount());
        assertEquals(1, Settings.getInstance().getBoostTimeCount());
        // The time boost opens the clock at 1:10; four lives show, the fourth in another colour
        // than the first.
        awaitTitle("1:(10|0\\d)");
        Spanned lives = (Spanned) ((TextView) game().findViewById(R.id.QGF_lives)).getText();
        assertEquals(4, lives.length());
        assertNotEquals(color(lives, 0), color(lives, 3));
        answer(false);
        assertEquals(3, text(game(), R.id.QGF_lives).length());
        // answered counts the wrong answer too, so right = answered - 1 when the loop ends; it
        // stops once the game screen is gone or after 20 answers.
        int answered = 1;
        for (; game() != null && answered < 20; answered++) answer(true);
        assertEquals("You win!", title());
        String text = text(result(), R.id.QRF_text);
        int right = number(text, "Correct answers");
        int time = number(text, "Time bonus");
        assertEquals(answered - 1, right);
        assertTrue(right > 0 && right <= 15);
        // 2 coins a whole second left of the 70
        long left = 70 - (System.currentTimeMillis() - begin) / 1000 - 1;
        assertTrue(text, time <= 140 && time >= 2 * left);
        assertEquals(15, number(text, "Life bonus"));
        int total = right + time + 15;
        assertEquals(total, number(text, "Total"));
        // Right answers, the time bonus and the 15 life bonus are all paid on top of 150.
        assertEquals(150 + total, Settings.getInstance().getCoins());

        // Retry returns to the start screen with spent boosts still counted down and none
        // selected.
        result().findViewById(R.id.QRF_retry).performClick();
        idle();
        assertNull(result());
        assertTrue(activity.findViewById(R.id.QSF_start).isShown());
        assertEquals("Quiz", title());
        assertEquals("1", counter(R.id.QSF_boost_life));
        assertFalse(boost(R.id.QSF_boost_life).IsPressed());
        assertFalse(boost(R.id.QSF_boost_time).IsPressed());
    }

    @Test
    public void timedOutResultIsShownAndPaidOnceAlsoWhenTimeRanOutInTheShop() throws Exception {
        open();
        start();
        for (int i = 0; i < 3; i++) answer(true);
        // Three right answers and a timeout: 3 + 3 / -2 = 2, hence 152 coins.
        timeOut(false);
        assertEquals("You lose", title());
        assertEquals(152, Settings.getInstance().getCoins());
        // A pause and resume must neither add a second result fragment nor pay again.
        controller.pause().resume();
        idle();
        assertEquals(1, fragments(QuizResultFragment.class));
        assertEquals(152, Settings.getInstance().getCoins());

        result().findViewById(R.id.QRF_retry).performClick();
        idle();
        // After retry, a pause and resume must not bring the old result back.
        controller.pause().resume();
        idle();
        assertEquals(0, fragments(QuizResultFragment.class));
        assertTrue(activity.findViewById(R.id.QSF_start).isShown());

        start();
        answer(true);
        // The coin button is tapped and the screen paused before the time runs out, so the game
        // ends while the activity is not resumed.
        activity.findViewById(R.id.AB_coin).performClick();
        controller.pause();
        timeOut(true);
        controller.resume();
        idle();
        assertEquals(1, fragments(QuizResultFragment.class));
        // One right answer: 1 + 1 / -2 = 1, so 152 + 1 = 153, paid once across the later pause and
        // resume.
        assertEquals(153, Settings.getInstance().getCoins());
        controller.pause().resume();
        idle();
        assertEquals(1, fragments(QuizResultFragment.class));
        assertEquals(153, Settings.getInstance().getCoins());
        // every result goes through one queue and its four dispatchers
        assertEquals(4, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher).count());
    }

    @Test
    public void aScreenRebuiltMidGameShowsOneStartScreenAndNoOldClock() throws Exception {
        open();
        start();
        awaitTitle("(1:00|0:5\\d)");
        controller.recreate();
        activity = controller.get();
        // Gives the old activity's clock time to tick; the title must still read Quiz with one
        // start fragment.
        Thread.sleep(300);
        assertEquals("Quiz", title());
        assertEquals(1, fragments(QuizStartFragment.class));
        start();
        assertNotNull(game());
    }

    @Test
    public void aRebuiltResultIsTheSamePaidOnceAndItsButtonsWork() throws Exception {
        open();
        start();
        // 2 right, then 3 wrong: 2 + 2 / -2 = 1, so 151 coins.
        for (int i = 0; i < 2; i++) answer(true);
        for (int i = 0; i < 3; i++) answer(false);
        String text = text(result(), R.id.QRF_text);
        assertEquals(151, Settings.getInstance().getCoins());
        // The rebuilt screen must show the same result text and pay nothing more.
        controller.recreate();
        activity = controller.get();
        assertEquals("You lose", title());
        assertEquals(text, text(result(), R.id.QRF_text));
        assertEquals(151, Settings.getInstance().getCoins());
        result().findViewById(R.id.QRF_retry).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.QSF_start).isShown());
    }

    @Test
    public void boostCountThatDoesNotAddUpOpensRogueAndClearsBoosts() {
        open();
        tap(R.id.QSF_boost_coin);
        // The coin boost stays selected while its count drops to 0, so at start the selection
        // exceeds what is held.
        Settings.getInstance().setBoostCoinCount(0);
        start();
        // The rogue dialog then opens, no game starts, and every boost count is cleared to 0.
        assertEquals(RogueActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(game());
        assertFalse(boost(R.id.QSF_boost_coin).IsPressed());
        for (int id : new int[]{R.id.QSF_boost_coin, R.id.QSF_boost_life, R.id.QSF_boost_time}) {
            assertEquals("0", counter(id));
        }
        assertEquals(0, Settings.getInstance().getBoostLifeCount());
        assertEquals(0, Settings.getInstance().getBoostTimeCount());
    }

    @Test
    public void easterEggOnRetryRewardsOnce() throws Exception {
        open();
        start();
        // Three wrong answers pay nothing, leaving 150; the first long press adds
        // EasterEggRetry.REWARD, 100.
        for (int i = 0; i < 3; i++) answer(false);
        View retry = result().findViewById(R.id.QRF_retry);
        assertFalse(Settings.getInstance().getEasterEggRetry());
        assertTrue(retry.performLongClick());
        assertTrue(Settings.getInstance().getEasterEggRetry());
        assertEquals(250, Settings.getInstance().getCoins());
        // A second long press pays nothing and the result stays shown.
        retry.performLongClick();
        idle();
        assertEquals(250, Settings.getInstance().getCoins());
        assertNotNull(result());
    }

    private void open() {
        controller = Robolectric.buildActivity(QuizActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Moves the finish time into the past and waits for the timer to end the game. */
    private void timeOut(boolean hidden) throws Exception {
        Field finish = QuizActivity.class.getDeclaredField("finishTime");
        finish.setAccessible(true);
        // A finishTime of 0 lies in the past, so the timer's next tick ends the game.
        finish.set(activity, 0L);
        Field over = QuizActivity.class.getDeclaredField("isGameOver");
        over.setAccessible(true);
        // Polls up to 300 x 10 ms; when hidden, the paused screen shows no result fragment yet, so
        // the loop waits on the isGameOver flag instead.
        for (int i = 0; i < 300 && (hidden ? !(boolean) over.get(activity) : result() == null); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private int fragments(Class<?> type) {
        int count = 0;
        // Counts only fragments of the activity's own manager, not child fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) count++;
        return count;
    }

    private void start() {
        activity.findViewById(R.id.QSF_start).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private BoostView boost(int id) {
        return (BoostView) activity.findViewById(id);
    }

    private void tap(int id) {
        // The tap goes to the BV_frame inside the boost view.
        boost(id).findViewById(R.id.BV_frame).performClick();
    }

    private String counter(int id) {
        return text(boost(id), R.id.BV_counter);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String title() {
        // Runs the looper first so title changes posted from the timer are applied.
        idle();
        return text(activity.findViewById(R.id.actionbar), R.id.AB_title);
    }

    private void awaitTitle(String regex) throws InterruptedException {
        // Polls for about 3 seconds; on failure the assert message shows the last title.
        for (int i = 0; i < 300 && !title().matches(regex); i++) Thread.sleep(10);
        assertTrue(title(), title().matches(regex));
    }

    private View fragmentView(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when the fragment or its view is gone, which is how game() and result() report a
        // closed screen.
        return f == null ? null : f.getView();
    }

    private View game() {
        return fragmentView(QuizActivity.QUIZ_GAME_FRAGMENT_TAG);
    }

    private View result() {
        return fragmentView(QuizActivity.QUIZ_RESULT_FRAGMENT_TAG);
    }

    /** Index of the shown answer that the content holds as right for the shown question. */
    private int rightIndex(View game) throws Exception {
        if (db == null) db = new DBMainHelper(activity).getReadableDatabase();
        // Right answers are found by joining on the question text; where several rows match shown
        // buttons, the last one decides.
        Cursor c = db.rawQuery("SELECT r.name FROM quiz_answer_right r JOIN quiz_question q"
                + " ON q.id = r.quiz_question_id WHERE q.name = ?", new String[]{text(game, R.id.QGF_question)});
        int found = -1;
        while (c.moveToNext()) {
            for (int i = 0; i < ANSWERS.length; i++) {
                if (c.getString(0).equals(text(game, ANSWERS[i]))) found = i;
            }
        }
        c.close();
        assertNotEquals("right answer shown", -1, found);
        return found;
    }

    private int wrongIndex(View game) throws Exception {
        // Any other button is wrong: 1 when the right answer is at 0, else 0.
        return rightIndex(game) == 0 ? 1 : 0;
    }

    private void answer(boolean right) throws Exception {
        View game = game();
        game.findViewById(ANSWERS[right ? rightIndex(game) : wrongIndex(game)]).performClick();
        idle();
    }

    private static int color(Spanned s, int at) {
        // Colour of the first foreground span covering the character at the given place.
        return s.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private static int number(String text, String label) {
        // Matches the label, a colon, a space and an integer that may be negative, taking the
        // first match.
        Matcher m = Pattern.compile(label + ": (-?\\d+)").matcher(text);
        assertTrue(text, m.find());
        return Integer.parseInt(m.group(1));
    }
}
