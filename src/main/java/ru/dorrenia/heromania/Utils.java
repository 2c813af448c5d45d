package ru.dorrenia.heromania;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Small helpers: reading an asset as text, picking random items and describing a reference for
 * the log.
 */
public class Utils {

    private static final String LOG_TAG = "Utils";

    /**
     * Reads a whole asset file as UTF-8 text; an unreadable asset gives an empty string.
     */
    public static String readFile(Context context, String assetName) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"))) {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "can't read " + assetName, e);
        }
        return sb.toString();
    }

    /**
     * Returns n distinct items of the list in random order, or all of them when the list is
     * shorter. The list itself is left as it is.
     */
    public static <T> ArrayList<T> shuffle(ArrayList<T> list, int n) {
        ArrayList<T> copy = new ArrayList<>(list);
        Collections.shuffle(copy);
        return new ArrayList<>(copy.subList(0, Math.min(n, copy.size())));
    }

    public static String isNull(Object object) {
        return object == null ? "null" : "not null";
    }
}
