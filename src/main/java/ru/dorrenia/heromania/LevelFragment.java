package ru.dorrenia.heromania;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import ru.dorrenia.heromania.dialogs.CoinBuyActivity;
import ru.dorrenia.heromania.dialogs.FreeMoneyActivity;
import ru.dorrenia.heromania.types.Hero;
import ru.dorrenia.heromania.types.PartHero;

/**
 * One page of the level pager: the hero's picture, a cell for each letter of the answer and a
 * keyboard of the answer's letters mixed with random letters. A tapped key fills the next free
 * cell, a tapped cell gives its letter back; a full word is checked. The state lives in the Hero
 * (lettersSave, fieldsSave, hintMask, hintHalfWordUsed), so the level reopens as it was left.
 */
public class LevelFragment extends Fragment {

    private static final String LOG_TAG = "LevelFragment";

    /**
     * Marks an empty cell or a used key in the saved strings.
     */
    private static final char EMPTY = '_';
    private static final int KEYBOARD_SIZE = 14;
    public static final int COST_HINT_LETTER = 20;
    public static final int COST_HINT_HALF_WORD = 60;
    private static final int REQUEST_FREE_MONEY = 5;

    private Hero hero;
    private char[] letters;
    private char[] fields;
    private char[] hintMask;

    private LinearLayout fieldsLayout;
    private LinearLayout keysTop;
    private LinearLayout keysBottom;
    private Button hintLetter;
    private Button hintHalfWord;

    public static LevelFragment newInstance(Hero hero) {
        LevelFragment fragment = new LevelFragment();
        fragment.hero = hero;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView " + hero.getAnswer());
        View view = inflater.inflate(R.layout.fragment_level, container, false);
        Picasso.with(getContext()).load(String.format("file:///android_asset/%s", hero.getPic()))
                .into((ImageView) view.findViewById(R.id.LF_picture));
        fieldsLayout = view.findViewById(R.id.LF_fields);
        keysTop = view.findViewById(R.id.LF_keys_top);
        keysBottom = view.findViewById(R.id.LF_keys_bottom);
        hintLetter = view.findViewById(R.id.LF_hint_letter);
        hintHalfWord = view.findViewById(R.id.LF_hint_half_word);
        hintLetter.setText(getString(R.string.guess_hint_letter, COST_HINT_LETTER));
        hintHalfWord.setText(getString(R.string.guess_hint_half_word, COST_HINT_HALF_WORD));
        hintLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHint(false);
            }
        });
        hintHalfWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHint(true);
            }
        });

        loadState();
        for (int i = 0; i < fields.length; i++)
            fieldsLayout.addView(newButton(i, cellClick));
        for (int i = 0; i < letters.length; i++)
            (i < (letters.length + 1) / 2 ? keysTop : keysBottom).addView(newButton(i, keyClick));
        update();
        return view;
    }

    /**
     * Puts the level number on the action bar; called when the page becomes the shown one.
     */
    public void onShow() {
        GuessActivity.actionBar.setLevelNumberTitle(hero.getIndex() + 1);
    }

    /**
     * Takes the state saved in the hero, or deals a new keyboard when there is none (or it does not
     * fit the answer any more).
     */
    private void loadState() {
        String answer = hero.getAnswer();
        if (hero.getFieldsSave() == null || hero.getLettersSave() == null || hero.getHintMask() == null
                || hero.getFieldsSave().length() != answer.length() || hero.getHintMask().length() != answer.length()) {
            String alphabet = getString(R.string.guess_alphabet);
            Random random = new Random();
            ArrayList<Character> keys = new ArrayList<>();
            for (int i = 0; i < answer.length(); i++)
                keys.add(answer.charAt(i));
            while (keys.size() < KEYBOARD_SIZE)
                keys.add(alphabet.charAt(random.nextInt(alphabet.length())));
            Collections.shuffle(keys, random);
            letters = new char[keys.size()];
            for (int i = 0; i < letters.length; i++)
                letters[i] = keys.get(i);
            fields = new char[answer.length()];
            hintMask = new char[answer.length()];
            Arrays.fill(fields, EMPTY);
            Arrays.fill(hintMask, '0');
            hero.setHintHalfWordUsed(false);
            saveState();
        } else {
            letters = hero.getLettersSave().toCharArray();
            fields = hero.getFieldsSave().toCharArray();
            hintMask = hero.getHintMask().toCharArray();
        }
    }

    private void saveState() {
        hero.setLettersSave(new String(letters));
        hero.setFieldsSave(new String(fields));
        hero.setHintMask(new String(hintMask));
    }

    private Button newButton(int index, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(0, 0, 0, 0);
        button.setTag(index);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Shows the state: a completed level shows its answer and no keyboard or hints.
     */
    private void update() {
        boolean completed = hero.isCompleted();
        for (int i = 0; i < fields.length; i++) {
            char c = completed ? hero.getAnswer().charAt(i) : fields[i];
            ((Button) fieldsLayout.getChildAt(i)).setText(c == EMPTY ? "" : String.valueOf(c));
        }
        for (int i = 0; i < letters.length; i++) {
            Button key = (Button) (i < keysTop.getChildCount() ? keysTop.getChildAt(i) : keysBottom.getChildAt(i - keysTop.getChildCount()));
            key.setText(String.valueOf(letters[i]));
            key.setVisibility(letters[i] == EMPTY ? View.INVISIBLE : View.VISIBLE);
        }
        int keyboard = completed ? View.GONE : View.VISIBLE;
        keysTop.setVisibility(keyboard);
        keysBottom.setVisibility(keyboard);
        hintLetter.setVisibility(keyboard);
        hintHalfWord.setVisibility(keyboard);
        hintHalfWord.setEnabled(!hero.isHintHalfWordUsed());
    }

    private final View.OnClickListener keyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int key = (Integer) v.getTag();
            int cell = indexOf(fields, EMPTY);
            if (hero.isCompleted() || letters[key] == EMPTY || cell < 0)
                return;
            SoundHelper.getInstance(getContext().getApplicationContext()).play(SoundHelper.Sound.SOUND_LETTER);
            fields[cell] = letters[key];
            letters[key] = EMPTY;
            changed();
        }
    };

    private final View.OnClickListener cellClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int cell = (Integer) v.getTag();
            if (hero.isCompleted() || fields[cell] == EMPTY || hintMask[cell] == '1')
                return;
            SoundHelper.getInstance(getContext().getApplicationContext()).play(SoundHelper.Sound.SOUND_LETTER);
            letters[indexOf(letters, EMPTY)] = fields[cell];
            fields[cell] = EMPTY;
            changed();
        }
    };

    /**
     * Keeps and shows a changed state, and checks the word once every cell is filled.
     */
    private void changed() {
        saveState();
        update();
        if (indexOf(fields, EMPTY) >= 0)
            return;
        if (!new String(fields).equals(hero.getAnswer())) {
            SoundHelper.getInstance(getContext().getApplicationContext()).play(SoundHelper.Sound.SOUND_GUESS_WRONG);
            return;
        }
        SoundHelper.getInstance(getContext().getApplicationContext()).play(SoundHelper.Sound.SOUND_GUESS_CORRECT);
        hero.setCompleted(true);
        update();
        final PartHero part = getPart();
        GuessActivity.dbMainHelper.saveGuessLevels(part);
        AdsHelper.getInstance().addCounter(1);
        BoostGenerator.generate(getActivity());
        if (part.isCompleted()) {
            ((GuessActivity) getActivity()).setNeedGoToBlockFragment(true);
            return;
        }
        // The next level not yet completed, going round the part.
        int next = hero.getIndex();
        do {
            next = (next + 1) % part.getHeroes().size();
        } while (part.getHeroes().get(next).isCompleted());
        final int nextIndex = next;
        GuessActivity.setIsPageTracking(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A page the player moved to meanwhile is left as it is.
                if (!GuessActivity.isPageChanged() && isAdded())
                    ((ViewPagerFragment) getParentFragment()).getViewPager().setCurrentItem(nextIndex);
                GuessActivity.setIsPageTracking(false);
            }
        }, GuessActivity.SCROLL_TIMEOUT);
    }

    /**
     * A letter hint opens the first cell that is not right yet; the half-word hint, usable once,
     * opens the first half of the cells. Too few coins offers free coins or the shop instead.
     */
    private void onHint(boolean halfWord) {
        int cost = halfWord ? COST_HINT_HALF_WORD : COST_HINT_LETTER;
        if (Settings.getInstance().getCoins() < cost) {
            MusicManager.continueMusic = true;
            if (AdsHelper.getInstance().isRewardVideoAvailable())
                startActivityForResult(new Intent(getContext(), FreeMoneyActivity.class), REQUEST_FREE_MONEY);
            else
                startActivity(new Intent(getContext(), CoinBuyActivity.class));
            return;
        }
        Settings.getInstance().addCoins(-cost);
        GuessActivity.actionBar.updateCoins();
        SoundHelper.getInstance(getContext().getApplicationContext()).play(SoundHelper.Sound.SOUND_HINT);
        String answer = hero.getAnswer();
        if (halfWord) {
            hero.setHintHalfWordUsed(true);
            for (int i = 0; i < answer.length() / 2; i++)
                reveal(i);
        } else {
            for (int i = 0; i < answer.length(); i++) {
                if (hintMask[i] == '0' && fields[i] != answer.charAt(i)) {
                    reveal(i);
                    break;
                }
            }
        }
        changed();
        GuessActivity.dbMainHelper.saveGuessLevels(getPart());
    }

    /**
     * Puts the right letter into the cell for good: the cell's letter goes back to the keyboard and
     * the right one comes from the keyboard or, when none is left there, from a cell where it is
     * misplaced.
     */
    private void reveal(int cell) {
        char right = hero.getAnswer().charAt(cell);
        hintMask[cell] = '1';
        if (fields[cell] == right)
            return;
        if (fields[cell] != EMPTY)
            letters[indexOf(letters, EMPTY)] = fields[cell];
        int key = indexOf(letters, right);
        if (key >= 0) {
            letters[key] = EMPTY;
        } else {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] == right && hero.getAnswer().charAt(i) != right) {
                    fields[i] = EMPTY;
                    break;
                }
            }
        }
        fields[cell] = right;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Yes in the free coins offer: the rewarded video's reward goes to the coins.
        if (requestCode == REQUEST_FREE_MONEY && resultCode == Activity.RESULT_OK) {
            AdsHelper.getInstance().setOnRewardListener(new AdsHelper.OnRewardVideoShown() {
                @Override
                public void onReward(int amount, String name) {
                    Settings.getInstance().addCoins(amount);
                    AdsHelper.getInstance().setOnRewardListener(null);
                    GuessActivity.actionBar.updateCoins();
                }
            }).showRewardVideo();
        }
    }

    private PartHero getPart() {
        return GuessActivity.parts.get(GuessActivity.findPartIndexByHero(hero));
    }

    private static int indexOf(char[] chars, char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c)
                return i;
        }
        return -1;
    }
}
