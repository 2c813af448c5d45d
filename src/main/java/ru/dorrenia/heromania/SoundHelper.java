/*
 * Plays the game's short sound effects through one shared SoundPool. On creation every Sound
 * constant is mapped to a raw resource and loaded, and the returned sample IDs are kept per
 * constant. When play finds no pool, it rebuilds the pool and queues the request, and
 * onLoadComplete replays queued sounds once their sample has loaded. getInstance builds the
 * singleton lazily, and release drops both the pool and the singleton so the next getInstance
 * starts fresh.
 */
package ru.dorrenia.heromania;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundHelper implements SoundPool.OnLoadCompleteListener {
    private static final String LOG_TAG="SoundHelper";

    private final static int DEFAULT_PRIORITY = 1;

    /**
     * The single shared helper returned by getInstance; release resets it to null.
     */
    private static SoundHelper mInstance = null;

    private SoundPool soundPool;
    private Context context;

    public enum Sound {
        SOUND_QUIZ_CORRECT,
        SOUND_QUIZ_WRONG,
        SOUND_HINT,
        SOUND_BUTTON,
        SOUND_GUESS_CORRECT,
        SOUND_GUESS_WRONG,
        SOUND_QUIZ_WIN,
        SOUND_QUIZ_LOSE,
        SOUND_ADDTIME,
        SOUND_SWIPE,
        SOUND_LETTER,
        SOUND_DIALOG
    }

    /**
     * Sample IDs returned by SoundPool.load, keyed by Sound. The map is filled in init for each new
     * pool.
     */
    private HashMap<Sound, Integer> sounds;
    /**
     * Sounds requested while no pool existed or their sample was still loading; onLoadComplete
     * plays them once their sample reports a successful load.
     */
    private ArrayList<Sound> queue;

    /**
     * Every enum constant gets a sample ID. Loading is asynchronous, and each finished load is
     * reported through onLoadComplete.
     */
    private void loadSounds() {
        for (Sound s : Sound.values())
            sounds.put(s, loadSound(getSoundResId(s)));
    }

    private int loadSound(int resId) {
        return soundPool.load(context, resId, DEFAULT_PRIORITY);
    }

    /**
     * SOUND_BUTTON has no case, so it falls through to the default R.raw.button, as would any
     * constant added without a case.
     */
    private int getSoundResId(Sound sound) {
        switch (sound) {
            case SOUND_HINT:
                return R.raw.hint;
            case SOUND_QUIZ_CORRECT:
                return R.raw.quiz_correct;
            case SOUND_QUIZ_WRONG:
                return R.raw.quiz_wrong;
            case SOUND_GUESS_CORRECT:
                return R.raw.guess_correct;
            case SOUND_GUESS_WRONG:
                return R.raw.guess_wrong;
            case SOUND_ADDTIME:
                return R.raw.add_time;
            case SOUND_DIALOG:
                return R.raw.dialog;
            case SOUND_LETTER:
                return R.raw.letter;
            case SOUND_QUIZ_LOSE:
                return R.raw.quiz_lose;
            case SOUND_QUIZ_WIN:
                return R.raw.quiz_win;
            case SOUND_SWIPE:
                return R.raw.swipe_sound;

        }
        return R.raw.button;
    }

    /**
     * Used on API 21 and above: the builder is marked for game use and sonification content, and
     * keeps the builder's default stream count.
     */
    @TargetApi(21)
    private void createNewSoundPool(){
        Log.d(LOG_TAG,"createNewSoundPool");
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
         soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    private void createOldSoundPool(){
        Log.d(LOG_TAG,"createOldSoundPool");
        // Used below API 21: at most 3 simultaneous streams on the music stream, with source
        // quality 0.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * With no pool, init rebuilds it and the sound is queued for onLoadComplete. Otherwise the
     * sound is taken out of the queue so it cannot replay, then played at full left and right
     * volume, priority 1, no loop and rate 1, but only while Settings reports sound on; a sample
     * that has not loaded yet is queued again.
     */
    public void play(Sound sound) {
        Log.d(LOG_TAG,"play "+sound.toString());
        if (soundPool == null) {
            init();
            queue.add(sound);
        } else {
            queue.remove(sound);
            if (Settings.getInstance().getSoundOn()) {
                Integer soundId = sounds.get(sound);
                // A sample still loading gives 0 here; onLoadComplete plays it from the queue.
                if (soundPool.play(soundId, 1, 1, 1, 0, 1f) == 0)
                    queue.add(sound);
            }
        }
    }

    /**
     * The context is used only when the helper is first built; later callers' contexts are ignored
     * unless setContext is called. An existing helper whose pool is null is reinitialised here.
     */
    public static SoundHelper getInstance(Context context){
        if (mInstance==null)
            mInstance = new SoundHelper(context);

        if (mInstance.soundPool==null)
            mInstance.init();

        return mInstance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    private SoundHelper(Context context) {
        this.context = context;
        init();
    }

    /**
     * Linear search over the map. It returns null when no Sound holds the ID; for example, if
     * loading SOUND_HINT returned 3, then 3 maps back to SOUND_HINT.
     */
    public Sound findSoundBySampleID(int sampleID)
    {
        Sound sound = null;
        for(Sound key : sounds.keySet())
        {
            if (sounds.get(key)==sampleID) {
                sound = key;
                break;
            }
        }
        return sound;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        Sound sound = findSoundBySampleID(sampleId);

        Log.d(LOG_TAG,"onLoadComplete "+sound+" sampleid "+sampleId+" state "+status);

        // A status of 0 means the load succeeded. Only sounds still in the queue are played here,
        // and play removes each one from the queue.
        if (sound == null)
            Log.e(LOG_TAG, String.format("Sound with sampleId (%d) is null", sampleId));
        else if (status != 0)
            Log.e(LOG_TAG, String.format("Unable to load sound(%d)", sampleId));
        else if (queue.contains(sound))
            play(sound);
    }

    public void release() {
        soundPool.release();
        soundPool = null;
        mInstance = null;
    }

    /**
     * The listener is attached before loadSounds so that no load completion is missed. Sounds are
     * loaded into every new pool, since sample IDs belong to the pool that loaded them.
     */
    private void init(){
        Log.d(LOG_TAG,"init");

        if (Build.VERSION.SDK_INT < 21)
            createOldSoundPool();
        else
            createNewSoundPool();

        soundPool.setOnLoadCompleteListener(this);
        if (sounds == null)
            sounds = new HashMap<>();
        loadSounds();
        if (queue == null)
            queue = new ArrayList<>();
    }
}
