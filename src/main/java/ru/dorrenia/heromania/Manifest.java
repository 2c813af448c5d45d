/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ru.dorrenia.heromania;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="ru.dorrenia.heromania.permission.C2D_MESSAGE";
    }

}
