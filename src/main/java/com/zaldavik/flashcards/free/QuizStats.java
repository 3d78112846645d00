/*
 * Shows a finished quiz's pack name and a "correct/total" score taken from the launching intent,
 * then ends with one of two results. Retry sends RESULT_OK and Back sends RESULT_CANCELED.
 * QuizMultipleChoice restarts the quiz on RESULT_OK and finishes on anything else.
 */
package com.zaldavik.flashcards.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class QuizStats extends Activity
{
	public static final String KEY_PACK_NAME = "packName";
	public static final String KEY_TOTAL_NUMBER = "totalNum";
	public static final String KEY_NUMBER_CORRECT = "numCorrect";
	
	TextView packnameView;
	TextView scoreView;
	Button retryButton;
	Button backButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_stats);
		
		packnameView = (TextView) findViewById(R.id.QuizStatsPackname);
		scoreView = (TextView) findViewById(R.id.QuizStatsScore);
		retryButton = (Button) findViewById(R.id.RetryQuizButton);
		backButton = (Button) findViewById(R.id.BackQuizButton);
		
		//Set the retry listener
		retryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Retry();
			}
		});
		
		//Set the back listener
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Back();
			}
		});
		
		// Get the score from the QuizMultipleChoice
		Intent i = getIntent();
		packnameView.setText(i.getStringExtra(KEY_PACK_NAME));
		// A missing extra shows as -1. For example, 3 correct out of 5 asked shows "3/5".
		String score = i.getIntExtra(KEY_NUMBER_CORRECT, -1) + "/"
				+ i.getIntExtra(KEY_TOTAL_NUMBER, -1);
		scoreView.setText(score);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_quiz_stats, menu);
		return true;
	}
	public void Retry()
	{
        Intent returnIntent = new Intent();
        // RESULT_OK is the only result that makes the quiz activity call restart().
        setResult(RESULT_OK,returnIntent);     
        finish();
	}
	public void Back()
	{
        Intent returnIntent = new Intent();
        // Any result other than RESULT_OK also closes the quiz activity, so both screens are
        // dismissed.
        setResult(RESULT_CANCELED,returnIntent);        
        finish();
	}
}
