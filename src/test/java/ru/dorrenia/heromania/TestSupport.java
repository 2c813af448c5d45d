/*
 * Gives each Robolectric test what a device and a fresh process would. prepare() puts a fixed
 * signing certificate on the app's package info and makes every media source report 1000 ms with
 * no preparation delay. resetSingletons(), which TestHeromania runs before Heromania.onCreate,
 * releases music, cancels the ads timer and nulls four static instance fields by reflection. Any
 * reflection failure becomes an AssertionError, so a renamed field fails the test at once.
 */
package ru.dorrenia.heromania;

import android.app.Application;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app and a fresh process would have: a signing certificate of the
 * installer's (not the valid one), media info for the raw sounds, and no singletons left over.
 */
public class TestSupport {

    /** Call first in each test's setUp. */
    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d0101")};
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static void resetSingletons() {
        MusicManager.release();
        MusicManager.continueMusic = false;
        Heromania.activityPaused();
        try {
            // The AdsHelper timer is cancelled here, before the instance is nulled below, because
            // after that the timer could no longer be reached.
            Object ads = staticField(AdsHelper.class, "instance").get(null);
            if (ads != null) {
                ((java.util.Timer) field(AdsHelper.class, "timer").get(ads)).cancel();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        clear(Settings.class, "mInstance");
        clear(SoundHelper.class, "mInstance");
        clear(AdsHelper.class, "instance");
        clear(ru.dorrenia.heromania.util.Billing.class, "instance");
    }

    private static void clear(Class<?> c, String name) {
        try {
            staticField(c, name).set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field staticField(Class<?> c, String name) throws NoSuchFieldException {
        Field f = field(c, name);
        // Rejecting instance fields keeps get(null) and set(null, null) from throwing
        // NullPointerException.
        if (!Modifier.isStatic(f.getModifiers())) {
            throw new NoSuchFieldException(name);
        }
        return f;
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        // This lets private fields be read and written from outside their classes.
        f.setAccessible(true);
        return f;
    }
}
