package ru.dorrenia.heromania;

/**
 * The application under test (robolectric.properties): Heromania itself, started after the static
 * singletons left by an earlier test in the same class loader are dropped, as in a new process.
 */
public class TestHeromania extends Heromania {

    @Override
    public void onCreate() {
        TestSupport.resetSingletons();
        super.onCreate();
    }
}
