/*
 * Persists game settings and counters as string key/value rows in one SQLite table, exposed
 * through a process-wide singleton. Typed getters and setters convert ints and booleans to and
 * from strings and fall back to per-key defaults when a row is missing. Each public read or write
 * opens the database, runs one statement and closes it. The overloads that take an explicit
 * SQLiteDatabase leave the connection open so they can be used inside onCreate. Choosing a
 * language also updates the app's Resources configuration and raises an in-memory flag that other
 * code reads and resets.
 */
package ru.dorrenia.heromania;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public class Settings extends SQLiteOpenHelper {

    /**
     * Set by the first getInstance(Context) call and reused afterwards; the no-argument
     * getInstance returns null until then.
     */
    private static Settings mInstance = null;

    /**
     * Raising this triggers onUpgrade, which only logs and leaves the KV table and its rows as
     * they are.
     */
    private static final int DATABASE_VERSION = 10;
    private static final String DB_NAME = "ru.dorrenia.heromania.settings";
    private static final String LOG_TAG = "Settings";
    private static final int DEFAULT_COINS = 150;
    private static final int DEFAULT_BOOST_COUNT = 2;
    private static final String DEFAULT_LANG = "en";
    private static final boolean DEFAULT_MUSIC = true;
    private static final boolean DEFAULT_SOUND = true;
    private static final boolean DEFAULT_EASTER_EGG_RETRY = false;
    private static final boolean DEFAULT_RATEUSSHOW = true;
    private static final boolean DEFAULT_ADVERTISMENT = true;

    private static final String PARAM_COINS = "coins";
    private static final String PARAM_BOOST_COIN = "boost_coin";
    private static final String PARAM_BOOST_LIFE = "boost_life";
    private static final String PARAM_BOOST_TIME = "boost_time";
    private static final String PARAM_LANG = "lang";
    private static final String PARAM_MUSIC = "music";
    private static final String PARAM_SOUND = "sound";
    private static final String PARAM_EASTER_EGG_RETRY = "easter_retry";
    private static final String PARAM_RATEUSSHOW = "rateusshow";
    private static final String PARAM_ADVERTISMENT = "ads_mode";
    private static final String PARAM_QUIZ_GAME_COUNT = "quiz_game_count";


    /**
     * Used to read the language array while the table is created and to update the resource
     * configuration in setLanguage.
     */
    private Context context;

    /**
     * Not stored in the table: it starts false for each new instance and stays true after
     * setLanguage until setLanguageChanged(false) is called.
     */
    private boolean languageChanged = false;

    private Settings(Context context) throws PackageManager.NameNotFoundException {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
        Log.d(LOG_TAG, "Create Settings");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(LOG_TAG, "create database");
        // name is the primary key, so each key has at most one row and set can use INSERT OR
        // REPLACE as an upsert.
        db.execSQL("CREATE TABLE KV(name varchar(256) primary key, value varchar(256))");
        fillSettings(db);
    }

    /**
     * Seeds defaults through the db passed to onCreate, because the overloads that call
     * getWritableDatabase would reenter the helper while it is still creating the database. Only
     * these keys are seeded; the easter-egg, rate-us and quiz-count rows stay absent until first
     * written, so their getters return the coded defaults.
     */
    private void fillSettings(SQLiteDatabase db) {
        Locale l = Locale.getDefault();
        Log.d(LOG_TAG, String.format("default locale is %s", l.getLanguage()));

        String[] availableLanguages = context.getResources().getStringArray(R.array.available_languages);

        // Example: a device language of "ru" is stored only if "ru" appears in the
        // available_languages array resource; a language missing from that array stores "en"
        // instead.
        if (Arrays.asList(availableLanguages).contains(l.getLanguage())) {
            Log.d(LOG_TAG, String.format("set language as %s", l.getLanguage()));
            set(db, PARAM_LANG, l.getLanguage());
        } else {
            Log.d(LOG_TAG, String.format("set deflanguage(%s)", DEFAULT_LANG));
            set(db, PARAM_LANG, DEFAULT_LANG);
        }

        set(db, PARAM_COINS, DEFAULT_COINS)
        .set(db, PARAM_BOOST_COIN, DEFAULT_BOOST_COUNT)
        .set(db, PARAM_BOOST_LIFE, DEFAULT_BOOST_COUNT)
        .set(db, PARAM_BOOST_TIME, DEFAULT_BOOST_COUNT)
        .set(db, PARAM_MUSIC, DEFAULT_MUSIC)
        .set(db, PARAM_SOUND, DEFAULT_SOUND)
        .set(db, PARAM_ADVERTISMENT, DEFAULT_ADVERTISMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOG_TAG, String.format("--- onUpgrade settings --- from %d to %d", oldVersion, newVersion));
        if( newVersion > oldVersion ) {
            Log.d(LOG_TAG, "Обновление базы настроек!");
        }
    }

    /**
     * The context from the first call is kept for the singleton's lifetime and later arguments are
     * ignored. If the constructor throws, mInstance stays null and null is returned.
     */
    public static Settings getInstance(Context ctx) {
        if (mInstance == null) {
            try {
                mInstance = new Settings(ctx);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return mInstance;
        } else {
            return mInstance;
        }
    }

    @Nullable
    public static Settings getInstance() {
        return mInstance;
    }

    /**
     * Returns defaultValue both when the connection is closed and when no row exists for key;
     * otherwise the single row allowed by the primary key supplies the value.
     */
    private String getString(SQLiteDatabase db, String key, String defaultValue) {
        if (!db.isOpen()) {
            Log.e(LOG_TAG, "DB isn't open!!!");
            return defaultValue;
        }
        Cursor c = db.rawQuery(String.format("SELECT value FROM KV WHERE name='%s'", key), null);
        String res = defaultValue;
        if (c.moveToFirst()) {
            res = c.getString(0);
        }
        c.close();
        return res;
    }

    /**
     * Opens a readable connection per call and closes it afterwards, so every getter is a separate
     * database round trip.
     */
    private String getString(String key, String defaultValue) {
        SQLiteDatabase db = getReadableDatabase();
        String res = getString(db, key, defaultValue);
        db.close();
        return res;
    }

    private int getInt(String key, int defaultValue) {
        // The default is turned into text and parsed back, so a missing row yields defaultValue;
        // stored text that isn't a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        // parseBoolean yields true only for "true" in any letter case; any other stored text reads
        // as false.
        return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
    }

    private Settings set(SQLiteDatabase db, String key, String value) {
        // The value is quoted and escaped by sqlEscapeString, while the key goes between single
        // quotes as given; an existing row for the key is replaced. Returning this lets
        // fillSettings chain its calls.
        db.execSQL(String.format("INSERT OR REPLACE INTO KV(name, value) VALUES('%s', %s)", key, DatabaseUtils.sqlEscapeString(value)));
        return this;
    }

    private Settings set(String key, String value) {
        // Opens its own writable connection and closes it after the single statement, unlike the
        // overload above.
        SQLiteDatabase db = getWritableDatabase();
        set(db, key, value);
        db.close();
        return this;
    }

    private Settings set(SQLiteDatabase db, String key, int value) {
        return set(db, key, String.valueOf(value));
    }

    private Settings set(String key, int value) {
        return set(key, String.valueOf(value));
    }

    private Settings set(SQLiteDatabase db, String key, boolean value) {
        return set(db, key, String.valueOf(value));
    }

    private Settings set(String key, boolean value) {
        return set(key, String.valueOf(value));
    }

    public int getCoins() {
        return getInt(PARAM_COINS, DEFAULT_COINS);
    }

    private void setCoins(int value) {
        // Negative totals are dropped silently: with 150 coins, addCoins(-200) computes -50 and
        // stores nothing, leaving 150, while addCoins(-100) stores 50.
        if (value >= 0) {
            set(PARAM_COINS, value);
        }
    }

    public void addCoins(int value) {
        setCoins(getCoins() + value);
    }

    /**
     * Saves the code, makes it the JVM default locale, pushes it into this context's Resources
     * configuration so later string lookups use it, then marks the change for isLanguageChanged.
     */
    public void setLanguage(String language) {
        set(PARAM_LANG, language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
        setLanguageChanged(true);
    }

    public String getLanguage() {
        return getString(PARAM_LANG, DEFAULT_LANG);
    }

    boolean isLanguageChanged() {
        return languageChanged;
    }

    void setLanguageChanged(boolean languageChanged) {
        this.languageChanged = languageChanged;
    }

    void setBoostLifeCount(int value) {
        set(PARAM_BOOST_LIFE, value);
    }

    void setBoostCoinCount(int value) {
        set(PARAM_BOOST_COIN, value);
    }

    void setBoostTimeCount(int value) {
        set(PARAM_BOOST_TIME, value);
    }

    int getBoostLifeCount() {
        return getInt(PARAM_BOOST_LIFE, DEFAULT_BOOST_COUNT);
    }

    int getBoostCoinCount() {
        return getInt(PARAM_BOOST_COIN, DEFAULT_BOOST_COUNT);
    }

    int getBoostTimeCount() {
        return getInt(PARAM_BOOST_TIME, DEFAULT_BOOST_COUNT);
    }

    private int getQuizGameCount() {
        // Never seeded, so it reads as 0 until something writes it.
        return getInt(PARAM_QUIZ_GAME_COUNT, 0);
    }

    /**
     * Read-modify-write over two separate connections. The boost add methods below work the same
     * way and, unlike addCoins, have no lower bound.
     */
    public void addQuizGameCount(int value) {
        set(PARAM_QUIZ_GAME_COUNT, getQuizGameCount() + value);
    }

    public void setQuizGameCount(int value) {
        set(PARAM_QUIZ_GAME_COUNT, value);
    }

    public void setAdvertismentOn(boolean value) {
        set(PARAM_ADVERTISMENT, value);
    }

    boolean getAdvertismentOn() {
        return getBoolean(PARAM_ADVERTISMENT, DEFAULT_ADVERTISMENT);
    }

    void setMusicOn(boolean value) {
        set(PARAM_MUSIC, value);
    }

    boolean getMusicOn() {
        return getBoolean(PARAM_MUSIC, DEFAULT_MUSIC);
    }

    void setSoundOn(boolean value) {
        set(PARAM_SOUND, value);
    }

    boolean getSoundOn() {
        return getBoolean(PARAM_SOUND, DEFAULT_SOUND);
    }

    public void addBoostLifeCount(int value) {
        set(PARAM_BOOST_LIFE, getBoostLifeCount() + value);
    }

    public void addBoostCoinCount(int value) {
        set(PARAM_BOOST_COIN, getBoostCoinCount() + value);
    }

    public void addBoostTimeCount(int value) {
        set(PARAM_BOOST_TIME, getBoostTimeCount() + value);
    }

    public void setEasterEggRetry(boolean value) {
        set(PARAM_EASTER_EGG_RETRY, value);
    }

    public boolean getEasterEggRetry() {
        return getBoolean(PARAM_EASTER_EGG_RETRY, DEFAULT_EASTER_EGG_RETRY);
    }

    void setShowRateUsActivity(boolean value) {
        set(PARAM_RATEUSSHOW, value);
    }

    boolean getShowRateUsActivity() {
        return getBoolean(PARAM_RATEUSSHOW, DEFAULT_RATEUSSHOW);
    }
}
