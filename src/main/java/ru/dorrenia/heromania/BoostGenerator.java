/*
 * Decides on each call whether the player earns a boost and which kind, then opens
 * BoostGetActivity with the boost type stored under BOOST_KEY. A static miss counter, shared by
 * all calls in the process, raises the chance by PROBABILITY_INCREMENT per miss and is reset to
 * zero when a boost is given.
 */
package ru.dorrenia.heromania;

import android.content.Context;
import android.content.Intent;

import java.util.Random;

import ru.dorrenia.heromania.dialogs.BoostGetActivity;

/**
 * ЧАСТОТА ВЫПАДЕНИЯ
 * 1. 10%
 * 2 - последующие +3% каждый уровень не давший БУСТ.
 *
 * ТИП
 * 1.   Monetka             20%
 * 2.   Time                35%
 * 3.   LIfe                45%
 *
 */
public class BoostGenerator {
    public static final String BOOST_KEY = "boost";
    public static final int    BOOST_NONE = 0;
    public static final int    BOOST_LIFE = 1;
    public static final int    BOOST_COIN = 2;
    public static final int    BOOST_TIME = 3;

    private static int counter = 0;
    private static final double BOOST_PROBABILITY = 0.1;
    public static final double PROBABILITY_INCREMENT = 0.03;
    private static final double PROBABILITY_BOOST_COIN = 0.2;
    private static final double PROBABILITY_BOOST_TIME = 0.35;
    private static final double PROBABILITY_BOOST_LIFE = 0.45;

    /**
     * Генерирует значение (которое можно будет сейчас использовать) и запускает интент для показа пользователю
     */
    static void generate(Context ctx){
        Random r = new Random();
        int ret = BOOST_NONE;
        double value = r.nextDouble();
        // The chance is 0.1 + 0.03 × misses, so after five misses a draw of 0.25 or less still
        // wins. A miss increases the counter and returns without showing anything.
        if (value > BOOST_PROBABILITY + PROBABILITY_INCREMENT * counter){
            counter++;
            return;
        }

        // A second, independent draw picks the type by subtracting the shares in turn. A draw up
        // to 0.2 gives a coin, up to 0.65 gives a life, and above that gives a time boost.
        value = r.nextDouble();
        value = value - PROBABILITY_BOOST_COIN;
        if (value <= 0) {
            ret = BOOST_COIN;
        } else {
            value = value - PROBABILITY_BOOST_LIFE;
            if (value <= 0) {
                ret = BOOST_LIFE;
            } else {
                value = value - PROBABILITY_BOOST_TIME;
                if (value <= 0) {
                    ret = BOOST_TIME;
                }
            }
        }

        if (ret == BOOST_NONE){
            counter++;
            return;
        } else {
            counter = 0;
        }

        Intent msgActivity = new Intent(ctx, BoostGetActivity.class);
        msgActivity.putExtra(BOOST_KEY, ret);
        ctx.startActivity(msgActivity);
    }
}
