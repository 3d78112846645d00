/*
 * Shows a spinner of sources and username and password fields; on login it hands these back to the
 * calling activity as its result and syncs nothing itself.
 */
package com.zaldavik.flashcards.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * The sync window: the source (an index of R.array.sources), the username and the password go
 * back to NoteSlave as the extras "source", "username" and "password".
 */
public class syncView extends Activity {
	Spinner source;
	EditText username, password;
	Button login;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_view);

		source = (Spinner) findViewById(R.id.sourceSpinner);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);

		// The entries come from R.array.sources, so the index returned follows that array's order.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sources, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		source.setAdapter(adapter);

		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("username", username.getText().toString());
				i.putExtra("password", password.getText().toString());
				// Sent as the selected index, an int, not the entry's text.
				i.putExtra("source", source.getSelectedItemPosition());
				// Only this path returns the extras; backing out gives RESULT_CANCELED without
				// them.
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}
