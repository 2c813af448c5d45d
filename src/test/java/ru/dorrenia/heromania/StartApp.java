/*
 * Starts the app the way a phone launcher does, from the launcher intent in the manifest, and
 * prints the text on each screen the start opened. If the main activity started another screen at
 * once, that screen is built from its intent and printed first, as the topmost one. The printer
 * walks the view tree depth first, skipping any view that is not visible and, with it, all of its
 * children.
 */
package ru.dorrenia.heromania;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): `mvn -B test -Dtest=StartApp`. The host launches the app through the
 * manifest's launcher intent, as a phone's launcher would, and prints what is on the screen: the
 * screens that the start opened, topmost first, with their visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.prepare();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class comes from the intent's component name, so the run follows whatever
        // the manifest names as the launcher.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Only the first activity started by the main screen is checked; a screen started by that
        // one is not followed.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            Activity top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            print(top);
        }
        print(main);
    }

    private static void print(Activity activity) {
        StringBuilder sb = new StringBuilder("=== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    private static void texts(View view, StringBuilder sb) {
        // GONE or INVISIBLE views are skipped together with their whole subtree, so hidden text
        // never shows up in the output.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so they get through this check and are printed in brackets; a
        // button labelled Game prints "[Game]", while a plain label Music prints "  Music".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(view instanceof android.widget.Button ? "[" : "  ").append(((TextView) view).getText())
                    .append(view instanceof android.widget.Button ? "]\n" : "\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
