package com.zaldavik.flashcards.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class QuizMultipleChoice extends Activity
{
	public static final String KEY_PACK_NAME = "packName";
	public static final String KEY_NUMBER_OF_QUESTIONS = "numQuestions";
	public static final String KEY_CURRENT_POSITION = "currentPos";
	public static final String KEY_QUESTION_SIDE_IS_FRONT = "questionSide";
	public static final String KEY_SET_KNOWN = "setKnown";

	/**
	 * Must equal the number of radio buttons wired up below, because displayProblem fills answers
	 * 0..NUM_ANSWERS-1.
	 */
	public static final int NUM_ANSWERS = 4;
	/**
	 * retries counts every draw in a round. After 20 draws, repeated questions and duplicate
	 * answers are accepted, so the loop ends even when the pack has fewer than four distinct
	 * answers.
	 */
	public static final int MAX_RANDOM_RETRIES = 20;

	public static final int TIME_TILL_NEXT_QUESTION = 2000;

	// The problem ID
	int currentPos = 0;
	// The current problem
	Problem currentProblem = null;

	// The number of problems to ask
	int numQuestions = 0;

	// The number correct
	int numCorrect = 0;
	// Whether the quiz should be set as "know", i.e. mark the card as known
	boolean setKnown = false;

	// The database of cards
	NotesDBAdapter notesDB;
	String packName;

	TextView questionText;
	ImageView questionImage;
	RadioButton[] radioAnswers;
	Button finishEarlyButton;

	boolean questionSideIsFront = true;

	// The messageHandler which we use to set delays
	private Handler m_Handler;

	// All the questions that have already been asked
	HashSet<String> AlreadyAsked = new HashSet<String>();

	// Start the quiz over
	public void restart()
	{
		currentPos = 0;
		currentProblem = null;
		numCorrect = 0;
		// A fresh set lets a retried quiz ask the same questions again.
		AlreadyAsked = new HashSet<String>();
		nextProblem();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_multiple_choice);

		// Initiate the messageHandler
		m_Handler = new Handler();

		/* Handle the view */
		questionText = (TextView) findViewById(R.id.questionTextView);
		questionImage = (ImageView) findViewById(R.id.questionImageView);
		radioAnswers = new RadioButton[NUM_ANSWERS];
		radioAnswers[0] = (RadioButton) findViewById(R.id.multiple_choice0);
		radioAnswers[1] = (RadioButton) findViewById(R.id.multiple_choice1);
		radioAnswers[2] = (RadioButton) findViewById(R.id.multiple_choice2);
		radioAnswers[3] = (RadioButton) findViewById(R.id.multiple_choice3);
		finishEarlyButton = (Button) findViewById(R.id.finishMultipleChoiceEarly);

		for (int i = 0; i < radioAnswers.length; i++)
		{
			radioAnswers[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					// If the answer has been checked, do something
					if (isChecked)
						answerSelected();
				}
			});
		}

		finishEarlyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				endQuiz();
			}
		});

		// Read the intent data
		Intent i = getIntent();

		// Get the number of questions
		numQuestions = i.getIntExtra(KEY_NUMBER_OF_QUESTIONS, -1);
		// Returning here leaves notesDB unopened and no problem displayed.
		if (numQuestions == -1)
		{
			// Nothing to quiz without a number of questions
			return;
		}

		packName = i.getStringExtra(KEY_PACK_NAME);
		if (packName == null)
		{
			// Nothing to quiz without a given pack
			return;
		}

		setKnown = i.getBooleanExtra(KEY_SET_KNOWN, setKnown);
		questionSideIsFront = i.getBooleanExtra(KEY_QUESTION_SIDE_IS_FRONT,
				questionSideIsFront);

		// Initiate the databases
		notesDB = new NotesDBAdapter(this);
		notesDB.open();

		// Setup the display with the first problem
		nextProblem();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_quiz_multiple_choice, menu);
		return true;
	}

	// Go to the next problem or quit if no more
	void nextProblem()
	{
		// Unchecking fires the listener with isChecked false, which is ignored, so clearing never
		// counts as an answer.
		for (int i = 0; i < radioAnswers.length; i++)
		{
			radioAnswers[i].setChecked(false);
			radioAnswers[i].setTextColor(Color.WHITE);
		}

		if (currentPos < numQuestions)
		{
			// Generate a new random problem
			currentProblem = generateRandomProblem();

			// Set the display
			displayProblem(currentProblem);

			// Incremented after display, so during problem k currentPos equals k.
			currentPos++;
		} else
		{
			// Count the last answered problem, endQuiz reports currentPos - 1
			currentPos++;
			// We are done with the quiz
			endQuiz();
		}
	}

	void displayProblem(Problem p)
	{
		currentProblem = p;

		// Show the image if the question is an image
		if (isImage(p.getQuestion()))
		{
			questionText.setText("");
			try
			{
				questionImage.setImageDrawable(getImage(p.getQuestion()));
				questionImage.setVisibility(View.VISIBLE);
			}
			catch (Exception E)
			{
				Log.d("Error Loading Image", E.toString());
				questionText.setText("Error Loading Image. Check your SD card");
			}
		} else
		{
			// Display text
			questionText.setText(styleText(p.getQuestion()));
			questionImage.setVisibility(View.INVISIBLE);
		}

		// Set the text of the radio button
		ArrayList<String> answers = p.getRandomAnswers();

		// Set up the answers
		for (int i = 0; i < NUM_ANSWERS; i++)
		{
			String a = answers.get(i);
			if (isImage(a))
			{
				radioAnswers[i].setText("");
				try
				{
					radioAnswers[i].setCompoundDrawablesWithIntrinsicBounds(
							null, null, getImage(a), null);
				}
				catch (Exception E)
				{
					Log.d("Error Loading Image", E.toString());
					radioAnswers[i].setText("Error Loading Image. Check your SD card");
				}
			} else
			{
				radioAnswers[i].setText(styleText(a));
				radioAnswers[i].setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}

	// Opens the QuizStats Activity
	void endQuiz()
	{
		// Go to a new QuizStats activity
		Intent i = new Intent(this, QuizStats.class);
		i.putExtra(QuizStats.KEY_PACK_NAME, packName);
		i.putExtra(QuizStats.KEY_NUMBER_CORRECT, numCorrect);
		i.putExtra(QuizStats.KEY_TOTAL_NUMBER, currentPos - 1);
		startActivityForResult(i, 2);
	}

	// Indicates whether a string refers to a image
	boolean isImage(String text)
	{
		return text.startsWith("[IMGPATH:]");
	}

	// Get the image using the string that also indicates whether or not the
	// string represents an image
	// Assert that this IS an image
	@SuppressWarnings("deprecation")
	Drawable getImage(String text)
	{
		assert isImage(text);
		// Strips the "[IMGPATH:]" prefix to leave the file path for decodeFile.
		Bitmap b = BitmapFactory.decodeFile(text.substring("[IMGPATH:]"
				.length()));
		// decodeFile answers null for a missing or unreadable file; the callers show their error
		// text when this throws.
		if (b == null)
		{
			throw new IllegalArgumentException("Cannot read " + text);
		}
		Drawable d = new BitmapDrawable(getResources(), b);
		return d;
	}

	// Generate a random Problem
	Problem generateRandomProblem()
	{
		// The new problem
		String question = null;
		int question_id = -1;
		ArrayList<String> answers = new ArrayList<String>(NUM_ANSWERS);

		// Get the actual question and answer side
		String QuestionKey;
		if (questionSideIsFront)
			QuestionKey = "front";
		else
			QuestionKey = "back";
		String AnswerKey;
		if (QuestionKey.equals("front"))
			AnswerKey = "back";
		else
			AnswerKey = "front";

		// Temporarily store the number of retries for this round
		int retries = 0;
		// Look for a problem with all different answers for at most
		// MAX_RANDOM_RETRIES
		while (answers.size() < NUM_ANSWERS)
		{
			// fetch a random cursor
			Cursor c = notesDB.fetchRandomCard(packName);

			// Increment the loop counter (do not wish to use up all the
			// phone's resources)
			retries++;

			// The cursor should never be null
			assert c != null;

			// Get the corresponding columns
			int qIndex = c.getColumnIndex(QuestionKey);
			int aIndex = c.getColumnIndex(AnswerKey);
			int idIndex = c.getColumnIndex("_id");

			// If the answer vector is empty
			if (answers.size() == 0)
			{
				question = c.getString(qIndex);
				question_id = c.getInt(idIndex);

				// Skip the question if it has already been asked
				if (AlreadyAsked.contains(question) && retries < MAX_RANDOM_RETRIES)
				{
					c.close();
					continue;
				}

				// Add it to the questions already asked
				AlreadyAsked.add(question);
			}

			// Add the current answer
			if (answers.contains(c.getString(aIndex)) == false || retries >= MAX_RANDOM_RETRIES)
			{
				answers.add(c.getString(aIndex));
			}

			c.close();
		}
		// question should be non-null
		assert question != null;

		// Create a problem
		return new Problem(question, question_id, answers, 0);
	}

	public void answerSelected()
	{
		// A problem is scored once; another pick during the pause before the next one is ignored.
		if (currentProblem.answered)
		{
			return;
		}
		currentProblem.answered = true;

		// The posiiton selected by the user
		int selected = 0;

		// Look for the position
		for (int i = 0; i < radioAnswers.length; i++)
		{
			if (radioAnswers[i].isChecked())
			{
				selected = i;
			}
		}

		// Check whether the answer was correct or not
		if (currentProblem.isCorrectAnswer(selected))
		{
			// Mark the correct answer as green
			radioAnswers[selected].setTextColor(Color.GREEN);
			onCorrect();

			// Wait TIME_TILL_NEXT_QUESTION milliseconds and then go to the next
			// question
			m_Handler.postDelayed(new NextQuestionRunnable(), TIME_TILL_NEXT_QUESTION);
		} else
		{
			// Mark the wrong answer as red
			radioAnswers[selected].setTextColor(Color.RED);

			// Mark the correct answer as green
			for (int i = 0; i < radioAnswers.length; i++)
			{
				if (currentProblem.isCorrectAnswer(i))
				{
					radioAnswers[i].setTextColor(Color.GREEN);
				}
			}

			onIncorrect();

			// Wait TIME_TILL_NEXT_QUESTION milliseconds and then go to the
			// next question
			m_Handler.postDelayed(new NextQuestionRunnable(), TIME_TILL_NEXT_QUESTION);
		}
	}

	// The code to execute when the user is correct
	public void onCorrect()
	{
		Toast.makeText(this, "Correct", Toast.LENGTH_SHORT).show();
		currentProblem.correct = true;

		numCorrect++;

		if (setKnown)
		{
			// Marks the card the question came from, by its row id.
			notesDB.setKnown(currentProblem.getQuestionId(), true);
		}
	}

	// The code to execute when the user is incorrect
	public void onIncorrect()
	{
		Toast.makeText(this, "Incorrect", Toast.LENGTH_SHORT).show();
		currentProblem.correct = false;

		if (setKnown)
		{
			notesDB.setKnown(currentProblem.getQuestionId(), false);
		}
	}

	private Spanned styleText(String text)
	{
		// Html.fromHtml collapses newlines, so they become <br>. The second pattern strips the
		// literal text "<\li>".
		return Html.fromHtml(text.replaceAll("\n", "<br>").replaceAll("<\\\\li>", ""));
	}

	// Private class runnable (used to continue with the problem loop)
	private class NextQuestionRunnable implements Runnable
	{
		@Override
		public void run()
		{
			nextProblem();
		}
	}

	class Problem
	{
		private String m_question;
		private ArrayList<String> m_answers;
		private String m_correctAnswer = "";
		private int m_id = 0;

		// Used by the question results step
		public boolean correct = false;
		// Set once an answer to this problem has been scored
		boolean answered = false;

		// Creates a problem; answers.get(correctAnswer) is the correct answer
		// and getRandomAnswers returns the answers in shuffled order.
		Problem(String question, int question_rowid, ArrayList<String> answers,
				int correctAnswer)
		{
			m_question = question;
			// The clone is shuffled, while m_correctAnswer is taken from the caller's unshuffled
			// list. That keeps the correct text fixed regardless of order.
			m_answers = (ArrayList<String>) answers.clone();
			m_correctAnswer = answers.get(correctAnswer);
			m_id = question_rowid;

			// Randomize the order of the answers
			Collections.shuffle(m_answers);
		}

		ArrayList<String> getRandomAnswers()
		{
			return m_answers;
		}

		// Indicates whether a guess is correct or not
		boolean isCorrectAnswer(String guess)
		{
			return guess.equals(m_correctAnswer);
		}

		// Indicates whether a guess is correct or not
		boolean isCorrectAnswer(int guess)
		{
			// Compares the answer text at that shuffled position, not the position itself.
			return guess > m_answers.size() ? false : isCorrectAnswer(m_answers.get(guess));
		}

		String getQuestion()
		{
			return m_question;
		}

		int getQuestionId()
		{
			return m_id;
		}
	}

	@Override
	protected void onDestroy()
	{
		// notesDB is opened only once a pack and a number of questions were given
		if (notesDB != null)
		{
			notesDB.close();
		}
		super.onDestroy();
	}

	// Restart the quiz on retry, otherwise quit the Activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// QuizStats returns RESULT_OK when the user wants to retry
		if (resultCode == Activity.RESULT_OK)
		{
			// Restart
			restart();
		} else
		{
			// End
			finish();
		}
	}
}
