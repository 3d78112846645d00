/*
 * Tests the quiz under Robolectric in two ways: through the free version's buttons, where
 * QuizChooser only refuses, and by starting QuizMultipleChoice directly with the extras
 * QuizChooser would pass. Answers are picked by asking the current problem which option is right.
 * The main looper is advanced past the pause between questions. The score is read from QuizStats
 * and the known flags from the store.
 */
package com.zaldavik.flashcards.free;

import static com.zaldavik.flashcards.free.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The quiz: the free version's gate, and behind it the quiz as QuizChooser would start it. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	@Test
	public void quizButtonTellsTheFreeVersionHasNoQuizAndCloses() {
		NoteSlave slave = Robolectric.buildActivity(NoteSlave.class).setup().get();
		tapRow((ListView) slave.findViewById(R.id.notePackList), 0);
		NotePackViewer viewer = opened(slave, NotePackViewer.class);
		viewer.findViewById(R.id.QuizButton).performClick();
		QuizChooser chooser = opened(viewer, QuizChooser.class);
		assertEquals("The quiz feature is unavailable in the free version of ZaldaVik for now", toast());
		assertTrue(chooser.isFinishing());
	}

	/** Answers the current question, rightly or not, and waits for the next one. */
	void answer(QuizMultipleChoice quiz, boolean right) {
		// Takes the first option whose correctness matches the wish, and fails when none does.
		for (int i = 0; i < QuizMultipleChoice.NUM_ANSWERS; i++) {
			if (quiz.currentProblem.isCorrectAnswer(i) == right) {
				quiz.radioAnswers[i].setChecked(true);
				assertEquals(right ? Color.GREEN : Color.RED, quiz.radioAnswers[i].getCurrentTextColor());
				assertEquals(right ? "Correct" : "Incorrect", toast());
				// Three seconds of looper time passes the pause, so the next question is showing
				// on return.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				return;
			}
		}
		fail("no such answer");
	}

	NotesDBAdapter db;
	String pack;

	/** Starts the quiz on a five-card pack, five questions, marking known, as QuizChooser would. */
	QuizMultipleChoice startQuiz() {
		// Built but not set up; it serves only as the Context for the store.
		NoteSlave slave = Robolectric.buildActivity(NoteSlave.class).get();
		db = new NotesDBAdapter(slave).open();
		// uno is card 1 from createNotePack and four more follow: five cards for five questions.
		pack = db.createNotePack("Numbers", "uno", "one", 0);
		String[] cards = { "dos", "two", "tres", "three", "cuatro", "four", "cinco", "five" };
		for (int i = 0; i < cards.length; i += 2) {
			db.createNote(pack, cards[i], cards[i + 1]);
		}
		// KEY_SET_KNOWN makes a right answer mark its card known in the store.
		Intent start = new Intent(slave, QuizMultipleChoice.class).putExtra(QuizChooser.KEY_PACK_NAME, pack)
				.putExtra(QuizMultipleChoice.KEY_NUMBER_OF_QUESTIONS, 5).putExtra(QuizMultipleChoice.KEY_SET_KNOWN, true);
		return Robolectric.buildActivity(QuizMultipleChoice.class, start).setup().get();
	}

	@Test
	public void aSecondPickDuringThePauseIsNotScored() {
		QuizMultipleChoice quiz = startQuiz();
		// A wrong pick, then a right one, both before the pause ends.
		for (boolean right : new boolean[] { false, true }) {
			for (int i = 0; i < QuizMultipleChoice.NUM_ANSWERS; i++) {
				if (quiz.currentProblem.isCorrectAnswer(i) == right) {
					quiz.radioAnswers[i].setChecked(true);
					break;
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Only the first pick counts: no point, and after the pause currentPos is expected at 2.
		assertEquals(0, quiz.numCorrect);
		assertEquals(2, quiz.currentPos);
	}

	@Test
	public void quizAsksScoresRetriesAndEnds() {
		QuizMultipleChoice quiz = startQuiz();

		// Kept to find this question's card later; the question shows the card's front.
		String first = quiz.questionText.getText().toString();
		answer(quiz, true);
		for (int i = 0; i < 4; i++) {
			// After the first right answer come one right and three wrong, for 2 of 5.
			answer(quiz, i == 0);
		}
		Cursor c = db.fetchAllNotesInPack(pack, false);
		// The loop header does the search and the body is empty: it stops on the card whose front
		// was the first question.
		for (c.moveToFirst(); !c.getString(c.getColumnIndexOrThrow("front")).equals(first); c.moveToNext()) {
		}
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("known")));

		QuizStats stats = opened(quiz, QuizStats.class);
		assertEquals("Numbers", ((TextView) stats.findViewById(R.id.QuizStatsPackname)).getText().toString());
		assertEquals("2/5", ((TextView) stats.findViewById(R.id.QuizStatsScore)).getText().toString());
		// Retry keeps the quiz open and resets the score.
		stats.findViewById(R.id.RetryQuizButton).performClick();
		back(quiz, stats);
		assertEquals(0, quiz.numCorrect);
		assertFalse(quiz.isFinishing());

		for (int i = 0; i < 5; i++) {
			answer(quiz, true);
		}
		stats = opened(quiz, QuizStats.class);
		assertEquals("5/5", ((TextView) stats.findViewById(R.id.QuizStatsScore)).getText().toString());
		// Back closes the stats and then the quiz as well.
		stats.findViewById(R.id.BackQuizButton).performClick();
		back(quiz, stats);
		assertTrue(quiz.isFinishing());
	}
}
