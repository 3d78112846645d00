package com.zaldavik.flashcards.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class QuizChooser extends Activity
{
	/**
	 * QuizMultipleChoice reads the pack name with its own KEY_PACK_NAME. startQuiz works only
	 * because both constants are "packName".
	 */
	public static final String KEY_PACK_NAME = "packName";
	public static final String KEY_NUMBER_OF_CARDS = "numCards";
	
	public static final int MIN_NUMBER_OF_CARDS_TO_QUIZ = 5;
	
	Spinner quizTypeSpinner;
	SeekBar numProblemsPicker;
	TextView numProblemsValue;
	CheckBox setKnown;
	Button startQuizButton;
	
	//The number of cards in the deck
	int maxProblems = 50;
	//The number of problems to generate
	int numProblems = MIN_NUMBER_OF_CARDS_TO_QUIZ;
	
	String packName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_chooser);
		
		//Quizzes are disabled in the free version
		Toast.makeText(this, "The quiz feature is unavailable in the free version of ZaldaVik for now", Toast.LENGTH_LONG).show();
		// finish() only schedules the close. The rest of onCreate still runs, so every view below
		// must be set up regardless.
		finish();
		
		//Extract the data from the intent
		Intent i  = getIntent();
		//Get number of cards (to set the limit for the seekbar)
		maxProblems = i.getIntExtra(KEY_NUMBER_OF_CARDS, -1);
		if (maxProblems < MIN_NUMBER_OF_CARDS_TO_QUIZ)
		{
			Toast.makeText(this,"You must have at least"+Integer.toString(MIN_NUMBER_OF_CARDS_TO_QUIZ)+" cards to use to Quiz Feature",Toast.LENGTH_LONG).show();
			finish();
		}
		// The seekbar is 0-based and the shown count is progress + 1. With 20 cards the bar runs
		// 0..19 and shows 1..20.
		maxProblems--;
		//Get the pack name to quiz
		packName = i.getStringExtra(KEY_PACK_NAME);
		// finish() does not return here, so execution continues with a null packName.
		if (packName == null)
		{
			//Should never happen
			finish();
		}
		
		//Set the default number of cards to quiz to 50% of the deck
		numProblems = maxProblems/2;
		
		//Setup the spinner for the quiz type
		quizTypeSpinner = (Spinner) findViewById(R.id.quizTypeSpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
			this, R.array.quiz_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quizTypeSpinner.setAdapter(adapter);
		
		//Set the number of cards to quiz seekbar
		numProblemsPicker = (SeekBar) findViewById(R.id.numQuizQuestionsPicker);
		numProblemsPicker.setMax(maxProblems);
		numProblemsPicker.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				//Don't need to do anything
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				//Don't need to do anything
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				setNumProblemValue(progress);
			}
		});
		
		//Set up the store for the number of problems to quiz
		numProblemsValue = (TextView) findViewById(R.id.numQuizQuestionsPickerValue);
		
		//Setup check box
		setKnown = (CheckBox) findViewById(R.id.setKnownQuizCheckbox);
		
		//Setup button
		startQuizButton = (Button) findViewById(R.id.StartQuizButton);
		//Set the onClick handler
		startQuizButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startQuiz();
				}
			});
		setNumProblemValue(numProblems,true);
	}
	public void setNumProblemValue(Integer val)
	{
		setNumProblemValue(val, false);
	}
	public void setNumProblemValue(Integer val, boolean adjustBar)
	{
		// val arrives as a bar position. From here on it is the displayed count, and numProblems
		// gets that count; the bar is set back to the position.
		val = val + 1;
		numProblemsValue.setText(val.toString()+" cards");
		numProblems=val;
		
		if (adjustBar)
		{
			numProblemsPicker.setProgress(val - 1);
		}
	}
	
	//Subclasses can override this to use another quiz activity
	public Class getQuizClass()
	{
		return QuizMultipleChoice.class;
	}
	public void startQuiz()
	{
		Intent i = new Intent(this, getQuizClass());
		i.putExtra(KEY_PACK_NAME, packName);
		i.putExtra(QuizMultipleChoice.KEY_NUMBER_OF_QUESTIONS,numProblems);
		i.putExtra(QuizMultipleChoice.KEY_SET_KNOWN, setKnown.isChecked());
		// Whatever result comes back, onActivityResult closes this chooser.
		startActivityForResult(i, 2);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_quiz_chooser, menu);
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//When a result is returned, we are done with this activity
		finish();
	}
}
