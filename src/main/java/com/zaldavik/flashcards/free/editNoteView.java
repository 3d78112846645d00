/*
 * Shows one card's front and back for editing. The row id and pack name come from the intent, the
 * card is read through the database adapter, and a save writes both sides back under the same pack
 * and returns RESULT_OK. A card whose editable column is not 1 is shown read-only with a reason,
 * and its button just closes the screen. Outside HTML mode line breaks are stored as <br /> tags
 * but edited as newlines, so the text is converted both on loading and on saving.
 */
package com.zaldavik.flashcards.free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

	public class editNoteView extends Activity {
		long id=-1;
		EditText front,back;
		NotesDBAdapter notes;
		Button submitNote;
		TextView uneditableReason;
		String packName;
		Preferences pref;

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onCreate(Bundle savedInstanceState){
			
			super.onCreate(savedInstanceState);
			pref = new Preferences(this);
			Intent i = getIntent();
			id = i.getLongExtra("id",-1);
			packName = i.getStringExtra("name");
			// Without an id extra the default -1 leaves the screen with no layout and no database
			// connection.
			if(id != -1){
				
				notes = new NotesDBAdapter(this);
				notes.open();
				
				setContentView(R.layout.edit_note_view);
				
				this.front = (EditText) this.findViewById(R.id.frontText);
				this.back = (EditText) this.findViewById(R.id.backText);
				uneditableReason = (TextView)findViewById(R.id.uneditableReason);
				submitNote = (Button)this.findViewById(R.id.submitNote);
				
				Cursor currentNote = notes.fetchNote(id);
				boolean editable = currentNote.getInt(currentNote.getColumnIndexOrThrow("editable"))==1;
				String frontText = currentNote.getString(currentNote.getColumnIndexOrThrow("front"));
				String backText = currentNote.getString(currentNote.getColumnIndexOrThrow("back"));
				
				if(!pref.html_mode){
					// The pattern matches <br>, <br/> and <br /> with any number of spaces before
					// the slash, so "a<br />b" is shown as a, a newline, then b.
					frontText = frontText.replaceAll("<br */?>", "\n");
					backText = backText.replaceAll("<br */?>", "\n");
				}
				
				front.setText(frontText);
				back.setText(backText);
					
				if(!editable){
					front.setEnabled(false);
					back.setEnabled(false);
					uneditableReason.setText(getReason(currentNote));
					submitNote.setOnClickListener(new View.OnClickListener(){

						public void onClick(View v) {
							finish();
							
						}
						
					});
				}
				else{
					submitNote.setOnClickListener(new View.OnClickListener(){

						public void onClick(View v) {
							editNote();
							
						}
						
					});
				}
				currentNote.close();
			}
		}

		@Override
		protected void onDestroy() {
			// The database is closed on every way out, not only after a save.
			if (notes != null) {
				notes.close();
			}
			super.onDestroy();
		}


		public void editNote(){
			// If either side is empty or only whitespace, the save is blocked: the toast is shown
			// and the screen stays open.
			if(front.getText().toString().trim().length()<1 || back.getText().toString().trim().length()<1){
				CharSequence text = "You can not have a blank card";
				Toast t = Toast.makeText(this, text,Toast.LENGTH_SHORT);
				
				t.show();
			}
			else{
				String frontText =front.getText().toString();
				String backText = back.getText().toString();
					
				if(!pref.html_mode){
					// Each newline becomes <br />, so text loaded from "a<br>b" is saved back as
					// "a<br />b".
					frontText = frontText.replaceAll("\\n", "<br />");
					backText = backText.replaceAll("\\n", "<br />");
				}
					
				notes.updateNote(id, this.packName, frontText, backText);
				notes.close();
				setResult(RESULT_OK,new Intent());
				finish();
			}
		}
		
		private String getReason(Cursor card){
			int webId = card.getInt(card.getColumnIndexOrThrow("webId"));
			// A webId of -1 gets the disclaimer from the string resources; any other value gets a
			// fixed message.
			if(webId == -1){
				return getResources().getString(R.string.quizlet_disclaimer);
			}
			else
				return "You are not allowed to edit this Card";
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		    boolean res = super.onCreateOptionsMenu(menu);
		    // The action bar exists only from Honeycomb on, so the version is checked first, and
		    // any exception from the bar is swallowed so the menu is still created.
		    try{
		    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			    	this.getActionBar().setTitle("Edit:" + this.packName );
				    this.getActionBar().setDisplayHomeAsUpEnabled(true);
					this.getActionBar().show();
		    	}
		    }
		    catch(Exception e){
		    	
		    }
		    
		    
		    return res;
		}	
			
		@Override
		public boolean onMenuItemSelected(int featureId, MenuItem item) {
		    switch (item.getItemId()) {

		        case android.R.id.home:
		            // Respond to the action bar's Up/Home button
		        	this.finish();
		            return true;
		    }
		    return false;
		}


	}
