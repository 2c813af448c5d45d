package ru.dorrenia.heromania;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import ru.dorrenia.heromania.types.Question;

/**
 * One quiz question with up to four answers and the lives left. The right answer stands at the
 * question's correct index, the wrong ones fill the other places in their order. The first tapped
 * answer is reported to the listener by its index; later taps are ignored.
 */
public class QuizGameFragment extends Fragment {

    private static final String LOG_TAG = "QuizGameFragment";

    /**
     * Lives without the life boost; a life above this count is the boost's one.
     */
    private static final int BASE_LIVES = 3;
    private static final String LIFE_SIGN = "\u2665";
    private static final int LIFE_COLOR = Color.rgb(211, 47, 47);
    private static final int BOOST_LIFE_COLOR = Color.rgb(33, 150, 243);

    private static final int[] ANSWER_IDS = new int[]{
            R.id.QGF_answer_0,
            R.id.QGF_answer_1,
            R.id.QGF_answer_2,
            R.id.QGF_answer_3
    };

    private Question question;
    private int lifeCount;
    private boolean lifeBoost = false;
    private boolean answered = false;
    private OnAnswerListener onAnswerListener;

    public static QuizGameFragment newInstance(Question question, int lifeCount) {
        QuizGameFragment fragment = new QuizGameFragment();
        fragment.question = question;
        fragment.lifeCount = lifeCount;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_quiz_game, container, false);
        Log.d(LOG_TAG, "question " + question.getId());

        ((TextView) rootView.findViewById(R.id.QGF_question)).setText(question.getQuestion());

        ArrayList<String> answers = new ArrayList<>(question.getWrongAnswers());
        answers.add(question.getCorrectIndex(), question.getRightAnswer());
        for (int i = 0; i < ANSWER_IDS.length; i++) {
            Button button = rootView.findViewById(ANSWER_IDS[i]);
            if (i < answers.size()) {
                button.setText(answers.get(i));
                final int index = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!answered && onAnswerListener != null) {
                            answered = true;
                            onAnswerListener.onAnswer(index);
                        }
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }
        }

        // The boost's extra life is the first one lost, so it is shown only above the base lives.
        SpannableStringBuilder lives = new SpannableStringBuilder();
        for (int i = 0; i < lifeCount; i++) {
            int start = lives.length();
            lives.append(LIFE_SIGN);
            int color = (lifeBoost && i >= BASE_LIVES) ? BOOST_LIFE_COLOR : LIFE_COLOR;
            lives.setSpan(new ForegroundColorSpan(color), start, lives.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) rootView.findViewById(R.id.QGF_lives)).setText(lives);
        return rootView;
    }

    public void setOnAnswerListener(OnAnswerListener onAnswerListener) {
        this.onAnswerListener = onAnswerListener;
    }

    public void setLifeBoost(boolean lifeBoost) {
        this.lifeBoost = lifeBoost;
    }
}
