/*
 * Builds a settings screen that shows the stored Preferences in spinners and checkboxes and writes
 * them back when the save button is pressed. The font spinner lists a Default entry, Unifont and
 * every plain file in the font directory. A parallel list keeps the file path for each entry, so a
 * spinner position turns into a path on save. Edits stay in the widgets until save copies them
 * into the Preferences object, commits it and closes the screen.
 */
package com.zaldavik.flashcards.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class EditPreferencesActivity extends Activity {
	
	private Preferences prefs;
	private Spinner textSize;
	private CheckBox wrap;
	private CheckBox centerFront;
	private CheckBox centerBack;
	private CheckBox showSources;
	private Spinner textColor;
	private Spinner bgColor;
	private Button savePrefs;
	private CheckBox showKnown;
	private Spinner customFont;
	/**
	 * Kept index-aligned with the font spinner's adapter: entry i in the spinner has its path at
	 * position i here, so every add to one must be matched by an add to the other.
	 */
	private ArrayList<String> customFontFiles;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.pref);
	    prefs = new Preferences(this);
	    textSize = (Spinner)findViewById(R.id.text_size_spinner);
	    centerFront = (CheckBox)findViewById(R.id.text_center_front);
	    centerBack = (CheckBox)findViewById(R.id.text_center_back);
	    wrap = (CheckBox)findViewById(R.id.wrap);
	    showSources = (CheckBox)findViewById(R.id.show_source);
	    savePrefs = (Button)findViewById(R.id.save_prefs);
	    textColor = (Spinner)findViewById(R.id.text_color_spinner);
	    bgColor = (Spinner)findViewById(R.id.bg_color_spinner);
	    showKnown = (CheckBox)findViewById(R.id.show_known);
	    customFont = (Spinner)findViewById(R.id.font_chooser_spinner);
	    customFontFiles = new ArrayList<String>();
	    
	    ArrayAdapter<String> fonts = 
	    		new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
	    
	    // Default goes first and is paired with an empty path, so position 0 means no custom font.
	    fonts.add("Default");
	    customFontFiles.add("");
	    fonts.add("Unifont");
	    customFontFiles.add(Preferences.UNIFONT_LOCATION);
	    File fontDir = new File(Preferences.FONT_DIR);
	    // listFiles returns null when the directory is missing or can't be read, hence the null
	    // check. Subdirectories are skipped so that only font files get paired with a path.
	    File[] fontFiles = fontDir.listFiles();
	    if(fontFiles!=null)
	    {
	    	for(File f : fontFiles)
	    	{
	    		if(f.isFile())
				{
					fonts.add(f.getName());
					customFontFiles.add(f.getAbsolutePath());
				}
	    	}
	    }
	    customFont.setAdapter(fonts);
	    customFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Any choice other than position 0 is reset to 0 with a toast, so only Default
				// stays selected. The reset calls this listener again with position 0, where
				// nothing happens.
				if(pos != 0)
				{
					parent.setSelection(0);
					Toast.makeText(EditPreferencesActivity.this, "Sorry, the free version of Zaldavik is restricted to the default font",
							Toast.LENGTH_LONG).show();
				}
				else if(pos==1 && NotesDBAdapter.getTypeface(Preferences.UNIFONT_LOCATION) == null)
				{
					DialogInterface.OnClickListener unifontClickListener
					 = new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
					        case DialogInterface.BUTTON_POSITIVE:
					        	UnifontDownloadThread download 
					        	= new UnifontDownloadThread(ProgressDialog.show(EditPreferencesActivity.this, 
												getString(R.string.please_wait), 
												getString(R.string.This_can_take_a_while), 
												true, false));
					        	download.start();
					        	break;
					        case DialogInterface.BUTTON_NEGATIVE:
					        	dialog.dismiss();
					        	break;
					        default:
					        	//do nothing
					        	break;
							 }}};
					 AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditPreferencesActivity.this);
				           dialogBuilder
				            .setMessage("Warning. The unifont library is over 16MB in size. Make sure you are connected to wifi and have enough space on your SD card for this file. Are you sure you want to download now?")
				           .setPositiveButton("Yes", unifontClickListener)
				            .setNegativeButton("No", unifontClickListener).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
	    
	    // The stored font path is matched against the paths gathered above. A path that is not in
	    // the list, such as a file since removed from the font directory, gives -1 and falls back
	    // to Default.
	    int fontSelectedIdx = customFontFiles.indexOf(prefs.font_to_use);
	    if(fontSelectedIdx == -1)
	    	fontSelectedIdx = 0;
	    customFont.setSelection(fontSelectedIdx);
	    
	    // Text size is stored as a position in the text_sizes array, not as a point size, so the
	    // selection and the save both use positions.
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.text_sizes, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    textSize.setAdapter(adapter);   
	    
	    
	    // Both color spinners share one adapter. Colors are saved as array positions, so
	    // reordering the colors array changes what the stored values mean.
	    ArrayAdapter<CharSequence> coloradapter = ArrayAdapter.createFromResource(this, R.array.colors, android.R.layout.simple_spinner_item);
	    coloradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    textColor.setAdapter(coloradapter);
	    bgColor.setAdapter(coloradapter);
	    
	    // Selections are set only after the adapters are attached; a spinner with no adapter has
	    // no items to select.
	    textSize.setSelection(prefs.text_size);
	    centerFront.setChecked(prefs.centered_front);
	    centerBack.setChecked(prefs.centered_back);
	    wrap.setChecked(prefs.wrap_cards);
	    showSources.setChecked(prefs.show_pack_source);
	    showKnown.setChecked(prefs.include_known);
	    textColor.setSelection(prefs.text_color);
	    bgColor.setSelection(prefs.bg_color);
	    savePrefs.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Values are taken from the widgets only here, so leaving the screen without
				// pressing save discards every change.
				prefs.text_size = textSize.getSelectedItemPosition();
				prefs.centered_front = centerFront.isChecked();
				prefs.centered_back = centerBack.isChecked();
				prefs.include_known = showKnown.isChecked();
				prefs.wrap_cards = wrap.isChecked();
				prefs.show_pack_source = showSources.isChecked();
				prefs.text_color = textColor.getSelectedItemPosition();
				prefs.bg_color = bgColor.getSelectedItemPosition();
				// Maps the spinner position back to a path through the parallel list. With the
				// listener resetting other choices, this is normally the empty Default path.
				prefs.font_to_use = customFontFiles.get(customFont.getSelectedItemPosition());
				// The commit happens before finish so the new values are stored before the screen
				// closes.
				prefs.commit(EditPreferencesActivity.this);
				finish();
				
			}
	    	
	    });
	}
}
