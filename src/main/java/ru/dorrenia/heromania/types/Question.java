package ru.dorrenia.heromania.types;

import java.util.ArrayList;

/**
 * One quiz question as read by DBMainHelper.getQuizQuestion: the text, the right answer, the wrong
 * answers in their order and the place of the right answer among all shown answers.
 */
public class Question {

    private int id;
    private String question;
    private String rightAnswer;
    private ArrayList<String> wrongAnswers = new ArrayList<>();
    private int correctIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public ArrayList<String> getWrongAnswers() {
        return wrongAnswers;
    }

    public void setWrongAnswers(ArrayList<String> wrongAnswers) {
        this.wrongAnswers = wrongAnswers;
    }

    public int getCorrectIndex() {
        return correctIndex;
    }

    public void setCorrectIndex(int correctIndex) {
        this.correctIndex = correctIndex;
    }
}
