/*
 * Renames a card pack. The old pack name arrives as the "name" extra, and the text box is filled
 * from the pack's first stored card. Saving passes the old and new names to the database adapter
 * and returns RESULT_OK. The adapter is opened in onCreate and closed again in onDestroy.
 */
package com.zaldavik.flashcards.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class editNotePackView extends Activity{
	String packName="";
	EditText name;
	NotesDBAdapter notes;
	Button submitNote;
	
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent i = getIntent();
		packName = i.getStringExtra("name");
		// An empty name closes the screen at once without setting the layout or opening the
		// database, so onDestroy finds notes still null.
		if("".equals(packName)){
			finish();
		}
		else{
			
			notes = new NotesDBAdapter(this);
			notes.open();
			
			setContentView(R.layout.edit_note_pack_view);
			
			this.name = (EditText) this.findViewById(R.id.nameText);


			submitNote = (Button)this.findViewById(R.id.submitNotePack);
			
			Cursor packCards = notes.fetchAllNotesInPack(packName);
			// The save button is wired only when the pack has at least one card; for an empty pack
			// pressing it does nothing.
			if(packCards.moveToFirst()){

				name.setText(packCards.getString(packCards.getColumnIndexOrThrow("packName")));
				
				submitNote.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						editNote();
						
					}
				});
			}
			packCards.close();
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
		if(name.getText().toString().trim().length()<1 ){
			CharSequence text = "You can not have a blank pack name";
			Toast t = Toast.makeText(this, text,Toast.LENGTH_SHORT);
			
			t.show();
		}
		else{
			String newName =name.getText().toString();
			// An unchanged name skips the database update but still returns RESULT_OK.
			if(!newName.equals(packName)){
				notes.updateNotePack(packName, newName);
			}
			notes.close();
			setResult(RESULT_OK,new Intent());
			finish();
		}
	}
}
