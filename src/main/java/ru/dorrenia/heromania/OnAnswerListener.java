/*
 * A callback whose one method receives an answer as an int.
 */
package ru.dorrenia.heromania;

public interface OnAnswerListener
{
	public void onAnswer(int answer);
}
