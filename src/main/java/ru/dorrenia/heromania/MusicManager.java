package ru.dorrenia.heromania;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays the background music: track 0 for the menus, track 1 for the quiz. Music plays only while
 * it is on in Settings. A screen that starts another screen of the app sets continueMusic, so the
 * music goes on across the switch instead of pausing with the screen.
 */
public class MusicManager {

    private static final String LOG_TAG = "MusicManager";

    private static final int[] TRACKS = {R.raw.music_menu, R.raw.music_quiz};

    public static boolean continueMusic = false;

    private static MediaPlayer player;
    private static int currentTrack = -1;

    public static void start(Context context, int track) {
        start(context, track, false);
    }

    /**
     * The track already playing goes on unless force asks to start it again from the beginning.
     */
    public static void start(Context context, int track, boolean force) {
        if (!Settings.getInstance().getMusicOn()) {
            Log.d(LOG_TAG, "music is off");
            return;
        }
        if (player != null && track == currentTrack && !force) {
            if (!player.isPlaying()) {
                player.start();
            }
            return;
        }
        release();
        player = MediaPlayer.create(context.getApplicationContext(), TRACKS[track]);
        if (player == null) {
            Log.e(LOG_TAG, String.format("can't create the player for track %d", track));
            return;
        }
        currentTrack = track;
        player.setLooping(true);
        player.start();
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void seek(int ms) {
        if (player != null) {
            player.seekTo(ms);
        }
    }

    /**
     * Called when a screen goes to the background: the music pauses unless the next screen is the
     * app's own.
     */
    public static void onPause() {
        if (!continueMusic) {
            pause();
        }
    }

    /**
     * Called when a screen comes to the foreground: the current track goes on, the menu track when
     * none has played yet.
     */
    public static void onResume(Activity activity) {
        continueMusic = false;
        start(activity, currentTrack == -1 ? 0 : currentTrack);
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        currentTrack = -1;
    }
}
