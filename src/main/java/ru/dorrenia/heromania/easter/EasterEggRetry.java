package ru.dorrenia.heromania.easter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ru.dorrenia.heromania.QuizActivity;
import ru.dorrenia.heromania.R;
import ru.dorrenia.heromania.Settings;
import ru.dorrenia.heromania.SoundHelper;

/**
 * Easter egg on the quiz result's retry button: a long press finds it. The first find is saved
 * in Settings and pays REWARD coins; after that the long press does nothing more and the button's
 * click stays with QuizActivity.
 */
public class EasterEggRetry implements View.OnLongClickListener {

    private static final String LOG_TAG = "EasterEggRetry";

    public static final int REWARD = 100;

    private Context context;

    public EasterEggRetry(View retryButton) {
        retryButton.setOnLongClickListener(this);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean onLongClick(View view) {
        Settings settings = Settings.getInstance();
        if (settings.getEasterEggRetry()) {
            return false;
        }
        Log.d(LOG_TAG, "easter egg found");
        settings.setEasterEggRetry(true);
        settings.addCoins(REWARD);
        Context ctx = context != null ? context : view.getContext();
        SoundHelper.getInstance(ctx.getApplicationContext()).play(SoundHelper.Sound.SOUND_HINT);
        Toast.makeText(ctx, ctx.getString(R.string.quiz_easter_egg_retry, REWARD), Toast.LENGTH_LONG).show();
        QuizActivity.actionBar.updateCoins();
        return true;
    }
}
