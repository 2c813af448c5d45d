package ru.dorrenia.heromania;

import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * Keeps the locale chosen in the settings and applies it to each screen as it is built, so the
 * screens take their strings from that language whatever the device's language is.
 */
public class LocaleUtils {

    private static Locale sLocale;

    public static void setLocale(Locale locale) {
        sLocale = locale;
        Locale.setDefault(locale);
    }

    /**
     * Must run before the activity first reads its resources, that is, in its constructor.
     */
    public static void updateConfig(ContextThemeWrapper wrapper) {
        if (sLocale != null) {
            Configuration configuration = new Configuration();
            configuration.setLocale(sLocale);
            wrapper.applyOverrideConfiguration(configuration);
        }
    }
}
