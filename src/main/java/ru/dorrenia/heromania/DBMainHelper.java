/*
 * Opens one SQLite database per language, named DB_PREFIX plus the language code. Its schema
 * version is the app's versionCode, so installing an update with a higher versionCode triggers
 * onUpgrade. onCreate builds the content by running an SQL script from the assets, and onUpgrade
 * runs that script again while either wiping or keeping player progress. loadGuessLevels and
 * loadGuessPart read parts, heroes and saved progress into PartHero and Hero objects, and
 * saveGuessLevels writes one part's progress back. The quiz methods pick question ids and build a
 * Question with one right answer and several wrong ones.
 */
package ru.dorrenia.heromania;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dorrenia.heromania.types.Hero;
import ru.dorrenia.heromania.types.PartHero;
import ru.dorrenia.heromania.types.Question;

public class DBMainHelper extends SQLiteOpenHelper{
    private static final String LOG_TAG = "DBMainHelper";

    private Context context = null;
    /**
     * The language of this database, whose content script onCreate runs.
     */
    private String lang;
    /**
     * Both the database name and the name of the asset script begin with this prefix, followed by
     * the language.
     */
    private static final String DB_PREFIX = "ru.dorrenia.heromania.main_";

    /**
     * The helper of the language chosen in the settings, read once.
     */
    public DBMainHelper(Context context) throws PackageManager.NameNotFoundException {
        // The language is read once, when the helper is built, so a later change in the settings
        // needs a new helper.
        this(context, Settings.getInstance().getLanguage());
    }

    public DBMainHelper(Context context, String lang) throws PackageManager.NameNotFoundException {
        // Looking up the versionCode can throw NameNotFoundException, which this constructor
        // passes on to its caller.
        super(context, DB_PREFIX + lang, null, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        this.context = context;
        this.lang = lang;
        Log.d(LOG_TAG, String.format("Create DBHELPER::%s(%d)", lang, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(LOG_TAG, String.format("--- onCreate database(%d) ---", db.getVersion()));
        //Читаем из assets SQL
        String code = Utils.readFile(context, DB_PREFIX + lang + ".sql");
        Log.d(LOG_TAG, "--- " + DB_PREFIX + lang + ".sql");
        Log.d(LOG_TAG, "code: " + code);

        try {
            db.setVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The script is split at every semicolon, and each piece runs as its own statement in its
        // own transaction. If a statement fails, the statements before it are already committed.
        String[] sqls = code.split(";");
        for (int i = 0; i < sqls.length; i++){
            db.beginTransaction();
            Log.d(LOG_TAG, "sql: " + sqls[i]);

            db.execSQL(sqls[i]);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(LOG_TAG, String.format("--- onUpgrade database(%d) ---", db.getVersion()));
        Log.d(LOG_TAG, String.format("--- onUpgrade database --- from %d to %d",oldVersion, newVersion));

        //Пересоздание базы данных при апдейте
        if (newVersion > oldVersion) {
            // A database from before version 10 loses every row of these tables, player progress
            // included, and the script then fills them again.
            if (oldVersion < 10){
                //Удаляем все данные и заполняем базу заново
                db.execSQL("DELETE FROM quiz_answer_right");
                db.execSQL("DELETE FROM quiz_answer_wrong");
                db.execSQL("DELETE FROM quiz_question");
                db.execSQL("DELETE FROM guess_hero_save");
                db.execSQL("DELETE FROM guess_hero");
                db.execSQL("DELETE FROM guess_hero_completed");
                db.execSQL("DELETE FROM guess_part");
                db.execSQL("DELETE FROM quiz_part");

                onCreate(db);
            }else{
                //Удаляем сохранения героев, которых больше нет
                db.execSQL("DELETE FROM guess_hero_completed WHERE (SELECT id FROM guess_hero WHERE id=hero_id) IS NULL");
                db.execSQL("DELETE FROM guess_hero_save WHERE (SELECT id FROM guess_hero WHERE id=hero_id) IS NULL");

                //Запоминаем открытость частей
                Cursor c = db.rawQuery("SELECT id, isAvailable FROM guess_part", null);
                HashMap<Integer, Integer> parts = new HashMap<Integer, Integer>();
                if (c.moveToFirst()){
                    do {
                        parts.put(c.getInt(0), c.getInt(1));
                    } while (c.moveToNext());
                }
                c.close();

                // On this path only the two quiz answer tables are emptied. The other tables keep
                // their rows while the script runs over them.
                db.execSQL("DELETE FROM quiz_answer_right");
                db.execSQL("DELETE FROM quiz_answer_wrong");

                //Выполняем SQL-скрипт заново
                onCreate(db);

                //Восстанавливаем открытость частей
                if (parts.size() > 0){
                    ContentValues cv = new ContentValues();
                    for (int id: parts.keySet()){
                        cv.put("isAvailable", parts.get(id));
                        db.update("guess_part", cv, "id=?", new String[]{String.valueOf(id)});
                        cv.clear();
                    }
                }
            }
        }
    }

    /**
     * Загружает все части с героями и их сохранениями.
     */
    public ArrayList<PartHero> loadGuessLevels(){
        // Each part gets its position in the list as its index, its stored availability, and its
        // heroes through loadGuessPart.
        ArrayList<PartHero> ret = new ArrayList<PartHero>();
        SQLiteDatabase db = getReadableDatabase();
        PartHero part;
        Cursor c = db.rawQuery("SELECT id, name, isAvailable FROM guess_part", null);
        if (c.moveToFirst()){
            int i_cnt = 0;
            do {
                part = new PartHero(c.getInt(0), c.getString(1));
                part.setIndex(i_cnt++);
                part.setAvailable(c.getInt(2) != 0);

                part = loadGuessPart(part);

                //если прошлая часть пройдена, но текущая еще не открыта, то открываем
                if (ret.size() > 0 && ret.get(ret.size() - 1).isCompleted() && !part.isAvailable()){
                    part.setAvailable(true);
                    for (int i = 0; i < part.getHeroes().size(); i++){
                        part.getHeroes().get(i).setAvailable(true);
                    }
                }

                ret.add(part);
            } while (c.moveToNext());
        }
        c.close();

        db.close();

        return ret;
    }

    public PartHero loadGuessPart(PartHero part){
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<Hero> heroes = new ArrayList<Hero>();
        Hero hero;
        // Heroes come in part_order, and each index is the hero's 0-based position in that order,
        // whatever the part_order values are.
        Cursor c = db.rawQuery(String.format("SELECT id, part_order, answer, pic FROM guess_hero WHERE part_id=%d ORDER BY part_order", part.getId()), null);
        if (c.moveToFirst()){
            int i_cnt = 0;
            do {
                hero = new Hero(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3));
                hero.setPartId(part.getId());
                hero.setIndex(i_cnt++);

                // A hero counts as completed when any guess_hero_completed row names it.
                Cursor cur = db.rawQuery(String.format("SELECT * from guess_hero_completed WHERE hero_id=%d", hero.getId()), null);
                boolean isCompleted = cur.moveToFirst();
                cur.close();
                hero.setCompleted(isCompleted);

                cur = db.rawQuery(String.format("SELECT * from guess_hero_save WHERE hero_id=%d", hero.getId()), null);
                // Only a hero that has a save row gets the part's availability and has its
                // letters, fields, hint mask and half-word flag restored. Other heroes keep the
                // values their Hero was built with.
                if (cur.moveToFirst()){
                    String letters = cur.getString(cur.getColumnIndex("letters"));
                    String fields = cur.getString(cur.getColumnIndex("fields"));
                    String hintmask = cur.getString(cur.getColumnIndex("hintMask"));
                    int isHalfWordUsed = cur.getInt(cur.getColumnIndex("isHalfWordUsed"));
                    hero.setAvailable(part.isAvailable());
                    hero.setHintHalfWordUsed(isHalfWordUsed == 1);
                    hero.setHintMask(hintmask);
                    hero.setLettersSave(letters);
                    hero.setFieldsSave(fields);
                }
                cur.close();

                heroes.add(hero);
            } while (c.moveToNext());
        }
        c.close();

        db.close();
        part.setHeroes(heroes);
        return part;
    }

    public void saveGuessLevels(PartHero part){
        Log.d(LOG_TAG, "saveData()");
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();

        // Availability is stored as 1 or 0.
        cv.put("isAvailable", part.isAvailable() ? 1 : 0);
        db.update("guess_part", cv, "id = ?", new String[] {Integer.toString(part.getId())});

        // All save and completed rows for this part's heroes are deleted first and then rewritten
        // below. The tables end up with one save row per hero plus one completed row per completed
        // hero.
        db.execSQL(String.format("DELETE FROM guess_hero_save WHERE hero_id IN (SELECT id from guess_hero WHERE part_id=%d)", part.getId()));
        db.execSQL(String.format("DELETE FROM guess_hero_completed WHERE hero_id IN (SELECT id from guess_hero WHERE part_id=%d)", part.getId()));

        for (int i = 0; i < part.getHeroes().size(); i++){
            Hero h = part.getHeroes().get(i);

            cv.clear();
            cv.put("hero_id", h.getId());

            cv.put("letters", h.getLettersSave());
            cv.put("fields", h.getFieldsSave());
            cv.put("hintmask", h.getHintMask());
            cv.put("isHalfWordUsed", h.isHintHalfWordUsed() ? 1 : 0);
            db.insert("guess_hero_save", null, cv);

            if (h.isCompleted()){
                cv.clear();
                cv.put("hero_id", h.getId());
                db.insert("guess_hero_completed", null, cv);
            }
        }
    }

    /**
     * Collects every question id and returns the result of Utils.shuffle on that list with n.
     */
    public ArrayList<Integer> generateQuizQuestionsId(int n){
        ArrayList<Integer> ret = new ArrayList<Integer>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery("SELECT id as cnt FROM quiz_question", null);
        c.moveToFirst();

        do {
            ret.add(c.getInt(0));
        }while (c.moveToNext());

        c.close();

        return Utils.shuffle(ret, n);
    }

    public Question getQuizQuestion(int id){
        Question ret = new Question();
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<String> buffer = new ArrayList<String>();
        // If no question has this id, an error is logged, the question text stays unset, and the
        // answers are still loaded.
        Cursor c = db.rawQuery(String.format("SELECT name FROM quiz_question WHERE id=%d", id), null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            ret.setQuestion(c.getString(0));
            Log.d(LOG_TAG, String.format("Вопрос №%d: %s", id, ret.getQuestion()));
        } else {
            Log.e(LOG_TAG, String.format("Упс. Такого вопроса нет. Его номер №%d", id));
        }
        c.close();

        c = db.rawQuery(String.format("SELECT name FROM quiz_answer_right WHERE quiz_question_id=%d", id), null);
        c.moveToFirst();

        do {
            buffer.add(c.getString(0));
        } while (c.moveToNext());
        c.close();

        // The right answer is one stored right answer, chosen uniformly. With 3 of them, a
        // Math.random() of 0.7 gives (int) 2.1 = 2.
        int index = (int) (Math.random() * buffer.size());
        ret.setRightAnswer(buffer.get(index));

        c = db.rawQuery(String.format("SELECT name FROM quiz_answer_wrong WHERE quiz_question_id=%d", id), null);
        c.moveToFirst();
        buffer.clear();

        Log.d(LOG_TAG, String.format("Из базы пришло %d неправильных ответов", c.getCount()));

        do {
            buffer.add(c.getString(0));
        } while (c.moveToNext());

        c.close();

        // Utils.shuffle receives all the wrong answers together with 3, and its result becomes the
        // wrong-answer list.
        ArrayList<String> wrongAnswers = Utils.shuffle(buffer, 3);

        // The right answer's slot ranges from 0 to the number of wrong answers, inclusive. With 3
        // wrong answers, a Math.random() of 0.9 gives (int) 3.6 = 3, the last of four positions.
        index = (int) (Math.random() * (wrongAnswers.size() + 1));
        ret.setCorrectIndex(index);

        Log.d(LOG_TAG, String.format("Отобрано %d неправильных ответов", wrongAnswers.size()));

        ret.setWrongAnswers(wrongAnswers);

        Log.d(LOG_TAG, String.format("Индекс ответа: %d ", index));

        ret.setId(id);
        return ret;
    }
}
