/*
 * Lists the flash-card packs stored through NotesDBAdapter and sends list taps, long-press context
 * menu items and options menu items to pack operations such as view, edit, shuffle, reverse,
 * delete, sync and backup. The adapter is opened in onCreate and closed before the pack viewer
 * starts and in finish. fillData reopens it and rebuilds the list, and most actions call fillData
 * afterwards. A long press stores the row position in selected, and each context menu action uses
 * it to look up the pack name again. Sync and backup run on worker threads behind a shared
 * progress dialog and post their results to the UI thread through mHandler.
 */
package com.zaldavik.flashcards.free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class NoteSlave extends Activity {
	private static final String APP_NAME = "App Name";
	private static final String CHANNEL_ID = "YOUR_CHANNEL_ID";
	static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String COMPANY_NAME = "Example Studio";
	/**
	 * The comma-separated literal is split into single words, and duplicates fold into one set
	 * entry.
	 */
	private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("study,studying,flashcards,flash+cards,school,GRE,SAT,MCAT,GMAT,spanish,language,android,college,teach,test"
			.split(",")));

	NotesDBAdapter notePacksHelper;
	Preferences pref;
	ListView notePackList;
	/**
	 * Row position of the last long-pressed pack. It defaults to 0, so a context action before any
	 * long press acts on the first row.
	 */
	int selected = 0;
	Cursor notePacks;
	/**
	 * Name returned by createNotePack for the pack now in the editor. onActivityResult deletes
	 * that pack if the editor does not return RESULT_OK.
	 */
	String lastCreatedPack = "";
	/**
	 * Copy of the pack-source preference, read by the view binder in fillData. It is refreshed on
	 * every resume.
	 */
	boolean show_sources;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Created on the UI thread so that the sync and backup worker threads can post toasts and
		// list refreshes back to it.
		mHandler = new Handler();

		// Obtain handle to list view
		notePackList = (ListView) findViewById(R.id.notePackList);

		notePacksHelper = new NotesDBAdapter(this);
		notePacksHelper.open();
		notePackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c;
				// This is a fresh cursor, not the adapter's. The row index only matches if
				// fetchNotePacks returns the packs in the same order as the list shows them.
				c = notePacksHelper.fetchNotePacks();
				c.moveToPosition(position);
				viewNotePack(c.getString(c.getColumnIndexOrThrow("packName")));
				c.close();
			}
		});

		// Sets a long click event listener for the list
		// item long click event.
		notePackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Context menu callbacks receive no row position, so it is kept here for
				// onMenuItemSelected.
				selected = position;

				parent.showContextMenu();
				return true;
			}
		});

		notePackList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// Editing the note card pack
				menu.add(4, 3, 0, getString(R.string.edit_pack_name));

				menu.add(4, 4, 0, getString(R.string.view_pack_details));

				// shuffle the notes
				menu.add(4, 9, 0, getString(R.string.shuffle_pack));
				// unshuffle the notes
				menu.add(4, 11, 0, getString(R.string.unshuffle_pack));
				// go through the pack and mark everything as unknown
				menu.add(4, 16, 0, getString(R.string.unknow_all));
				// switch so that back is the front and vice-versa
				menu.add(4, 10, 0, getString(R.string.switch_front_back));

				// Deleting the note card pack
				menu.add(4, 5, 0, getString(R.string.delete_pack));
			}
		});

		// fill the database with the instructions when it is empty
		Cursor allNotes = notePacksHelper.fetchAllNotes();
		// An empty note table means a first run or a wiped database. Passing true makes
		// fillWithDefaultNotes call reCreate before it adds the instruction packs.
		if (allNotes.getCount() == 0) {
			fillWithDefaultNotes(true);
		}
		allNotes.close();

		fillData();

		// get the shared preferences
		pref = new Preferences(this);
		show_sources=pref.show_pack_source;
		
		// Requests an ad with the emulator registered as a test device.
		AdView adView = (AdView)this.findViewById(R.id.adview);
	    AdRequest adRequest = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    .build();
	    adView.loadAd(adRequest);
	}

	private void viewNotePack(String name) {
		// set the input data to give to the new view
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		// The pack name is looked up with ',' replaced by '-', the same key switchPack stores, so
		// the two agree on which packs are reversed.
		bundle.putBoolean("isReversed", pref.reversed_packs.contains(name.replace(',', '-')));

		Intent mIntent = new Intent(this, NotePackViewer.class);
		mIntent.putExtras(bundle);
		// close the database on the old view
		notePacksHelper.close();
		// start the new view
		startActivityForResult(mIntent, 5);
	}
	
	@Override
	public void onResume() {
		// Preferences are reloaded because the preferences screen may have changed them.
		// show_sources is updated before fillData so the rebuilt rows use the new value.
		pref.load(this);
		show_sources=pref.show_pack_source;
		notePackList.invalidate();
		fillData();
		super.onResume();
		
		//get the redirect from quizlet
		Intent i = getIntent();
		Uri data = i.getData();
		String code, state;
		if (data != null) {
			// An error parameter only shows a toast. The code and state are still read below.
			if (data.getQueryParameter("error") != null) {
				Toast.makeText(this, "Sorry, there was an error getting authorization from quizlet", Toast.LENGTH_LONG).show();
			}
			try {
			      code = data.getQueryParameter("code");
			      state = data.getQueryParameter("state");
			      // The redirect is accepted only if its state equals the value saved by sync for
			      // source 1. A redirect without a state throws here and ends in the toast below.
			      // The code goes into the password slot with source -1, which is the value the -1
			      // branch of sync reads.
			      if (state.equals(pref.quizlet_state)) {
			    	  sync("useless", code, -1);
			    	  // Clearing the saved state makes later resumes that carry the same intent
			    	  // fail the comparison, so the code is used only once.
			    	  pref.quizlet_state=null;
			    	  pref.commit(this);
			      }
			} catch (Exception e) {
				Toast.makeText(this, "Sorry, there was an error contacting the quizlet servers or parsing the result", Toast.LENGTH_LONG).show();
			} 			
		}
	}

	/**
	 * With overWrite true the whole database is recreated first. With false, as in menu item 6,
	 * the instruction packs are added next to the existing packs.
	 */
	private void fillWithDefaultNotes(boolean overWrite) {
		if (overWrite) {
			notePacksHelper.reCreate();
		}

		String name = getString(R.string.instructions) + " (Click Me)";
		// The name that createNotePack returns is the one used afterwards, since the stored name
		// can differ from the requested one.
		name = notePacksHelper.createNotePack(name, getString(R.string.i1), getString(R.string.i1_b), 0);
		notePacksHelper.createNote(name, getString(R.string.i2), getString(R.string.i1_b), 0, 0, 0, 0);
		notePacksHelper.createNote(name, getString(R.string.i3), getString(R.string.i1_b), 0, 0, 0, 0);
		notePacksHelper.createNote(name, getString(R.string.i4), getString(R.string.i1_b), 0, 0, 0, 0);
		notePacksHelper.createNote(name, getString(R.string.i5), getString(R.string.i1_b), 0, 0, 0, 0);
		notePacksHelper.createNote(name, getString(R.string.i6), getString(R.string.i1_b), 0, 0, 0, 0);
		notePacksHelper.createNote(name, getString(R.string.i7), getString(R.string.i1_b), 0, 0, 0, 0);
		notePacksHelper.createNote(name, getString(R.string.i8), getString(R.string.i1_b), 0, 0, 0, 0);
		notePacksHelper.createNote(name, getString(R.string.i9), getString(R.string.i1_b), 0, 0, 0, 0);
		// Logs each note's dirty column before setInfo runs. The loop after setInfo logs it again
		// under a different tag.
		Cursor c = notePacksHelper.fetchAllNotesInPack(name);
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			Log.w("after",c.getString(c.getColumnIndex("dirty")));
			c.moveToNext();
		}
		c.close();
		String urlName = notePacksHelper.createNotePack(getString(R.string.i_2_1), getString(R.string.i_2_2), getString(R.string.i_2_3), 0);
		
		// setInfo is called on both new packs once their notes exist.
		notePacksHelper.setInfo(name);
		notePacksHelper.setInfo(urlName);

		c = notePacksHelper.fetchAllNotesInPack(name);
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			Log.w("last",c.getString(c.getColumnIndex("dirty")));
			c.moveToNext();
		}
		c.close();
	}

	public void fillData() {
		// Reopens the adapter, because viewNotePack closes it before the viewer starts.
		notePacksHelper.open();
		// Get all of the notes from the database and create the item
		// list
		// On API 11 and later the cursor is not managed by the activity, so the last one is closed
		// here before it is replaced.
		if (notePacks != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			notePacks.close();
		}
		notePacks = notePacksHelper.fetchNotePacks();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			startManagingCursor(notePacks);
		}

		// The "back" column is bound twice: once as text in notePackInfo and once as the progress
		// image, which the binder draws.
		String[] from = new String[] { "packName", "back", "webId", "back" };
		int[] to = new int[] { R.id.notePackText, R.id.notePackInfo, R.id.notePackSource, R.id.pack_progress };

		// Now create an array adapter and set it to display using our
		// row
		SimpleCursorAdapter notePackAdapter = new SimpleCursorAdapter(this, R.layout.note_card_pack_row, notePacks, from, to);
		
		//add the viewbinder
		SimpleCursorAdapter.ViewBinder binder = new SimpleCursorAdapter.ViewBinder() {
	        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	            // Returning true means the binder has set the view itself. Returning false for
	            // other views lets SimpleCursorAdapter bind them as plain text.
	            if (view.getId()==R.id.notePackSource) {
	            	if (!show_sources) {
	            		((TextView) view).setText("");
	            		return true;
	            	} else {
	            		int webId = cursor.getInt(columnIndex);
	            		String sourceText = "ZaldaVik";
	            		int color = Color.GREEN;
	            		// A webId of -1 or -2 labels an imported pack, and 0 shows nothing. Any
	            		// other value falls through to the default green "ZaldaVik" label.
	            		switch (webId) {
	            		case -1: 
	            			sourceText = "Quizlet";
	            			color = Color.CYAN;
	            			break;
	            		case -2: 
	            			sourceText = "StudyStack";
	            			color = Color.BLUE;
	            			break;
	            		case 0: 
	            			sourceText = "";
	            			color = Color.WHITE;
	            			break;
	            		}
	            		((TextView) view).setText(sourceText);
	            		((TextView) view).setTextColor(color);
	            		
	            		return true;
	            	}
	            } else if(view.getId()==R.id.pack_progress) {
	            	ImageView iView = (ImageView) view;
					String info = cursor.getString(columnIndex);
					// The progress text is split on both spaces and '/', so "3/8" and "3 8" both
					// give known=3 and total=8.
					StringTokenizer st = new StringTokenizer(info," /");
					// These defaults stay in place if a token is not a number.
					int known = 1, total = 1;
					
					try {
						known = Integer.parseInt(st.nextToken());
						total = Integer.parseInt(st.nextToken());
					} catch (NumberFormatException e) {
					}
					
					int num_images=8;
					// The level is computed before the total check, but the division is in doubles,
					// so a total of 0 gives no exception and the level is then replaced by 0. For
					// "3/8" the level is floor(3/8*8) = 3. For "5/10" it is 4, and a full pack gives
					// 8. If parsing fails, known and total stay 1, so the level is 8.
					int level = (int)Math.floor( known/((double)total)*num_images );
					
					if (total > 0) {
						iView.setImageLevel(level);	
					} else {
						iView.setImageLevel(0);
					}
					
					return true;
	            }
	            return false;
	        }
	    };
	    notePackAdapter.setViewBinder(binder);

		// assign the array adapter to the output view
		notePackList.setAdapter(notePackAdapter);

	}

	/**
	 * Request code 1 is shared with the preferences screen, and both show the "pack edited" toast
	 * on RESULT_OK.
	 */
	public void editNotePack(String packName) {
		Intent i = new Intent(this, editNotePackView.class);
		i.putExtra("name", packName);
		startActivityForResult(i, 1);
	}

	public void addNotePack() {
		// create a note pack in the database
		String name = notePacksHelper.createNotePack("New Pack");
		lastCreatedPack = name;

		// edit the note pack
		Intent i = new Intent(this, editNotePackView.class);
		i.putExtra("name", name);
		startActivityForResult(i, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String msg = getString(R.string.pack_edited);      
		if (requestCode == 2) {
			msg = getString(R.string.pack_added);
		} 

		// A new pack whose editor returns anything but RESULT_OK is deleted quietly, without the
		// delete toast.
		if (resultCode != RESULT_OK && requestCode == 2) {
			deleteNotePackNoToast(lastCreatedPack);
		}

		// Codes 1 and 2 toast on success. Code 4 with RESULT_OK starts a sync with the credentials
		// and source returned by the sync screen. fillData runs for every result.
		if (requestCode != 4 && requestCode != 5 && resultCode == RESULT_OK) {
			Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			t.show();
		}
		else {
			//if this was a call to sync
			if (requestCode == 4 && resultCode == RESULT_OK) {
				String username;
				String password;
				int source;

				username = data.getStringExtra("username");
				password = data.getStringExtra("password");
				// A missing source extra gives 0, the first sync branch.
				source = data.getIntExtra("source", 0);
				
				sync(username, password, source);
			}
		}

		fillData();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);   

		// add a button for create a new course
		MenuItem mAddPack = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.add_a_pack)).setIcon(android.R.drawable.ic_menu_add);
		MenuItem mSync = menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.sync)).setIcon(android.R.drawable.ic_menu_rotate);
		MenuItem mPref = menu.add(Menu.NONE, 15, Menu.NONE, getString(R.string.preferences)).setIcon(android.R.drawable.ic_menu_preferences);
		
		menu.add(Menu.NONE, 6, Menu.NONE, getString(R.string.instructions)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, 7, Menu.NONE, getString(R.string.clear_all_packs)).setIcon(android.R.drawable.ic_menu_delete);
		menu.add(Menu.NONE, 8, Menu.NONE, getString(R.string.about)).setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, 12, Menu.NONE, getString(R.string.backup)).setIcon(android.R.drawable.ic_menu_save);
		
		//to show the navigation in action bar
		try {
		// On API 11 and later, add, sync and preferences are shown in the action bar. The
		// surrounding catch leaves the menu working if the action bar calls throw.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setTitle("Packs");
			mPref.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mAddPack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		} catch (Exception e) {}

		return result;
	}

	private void deleteNotePack(String name) {
		notePacksHelper.deleteNotePack(name);
		fillData();

		Toast t = Toast.makeText(this, getString(R.string.packs_deleted), Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * Used when a new pack is discarded, where the delete toast would be misleading.
	 */
	private void deleteNotePackNoToast(String name) {
		notePacksHelper.deleteNotePack(name);
		fillData();

	}
	
	public void deleteNotePackWithAlert(int position) {
		Cursor c; 
		c = notePacksHelper.fetchNotePacks();
		c.moveToPosition(position);
		// The name is read before the dialog opens and captured by the Yes listener, so a list
		// refresh while the dialog is open does not change which pack is deleted.
		String name = c.getString(c.getColumnIndexOrThrow("packName"));
		c.close();
		
		AlertDialog.Builder adb = new AlertDialog.Builder(NoteSlave.this);
		String t = getString(R.string.are_you_sure_you_want_to_delete);
		t = String.format(t, name);

		adb.setMessage(t);
		adb.setPositiveButton(getString(R.string.yes),  new AlertDialog.OnClickListener() {

			public void onClick(DialogInterface d, int i) {
				// delete course
				deleteNotePack(name);
			}
		});
		adb.setNegativeButton(R.string.no, 
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface d, int i) {
						d.cancel();
					}
				});
		adb.show();
	}
	
	public String getSelectedInfo() {
		Cursor c; 
		c = notePacksHelper.fetchNotePacks();
		c.moveToPosition(selected);
		String name = c.getString(c.getColumnIndexOrThrow("packName"));
		c.close();
		// The name and info are joined with ';'. Case 4 splits on ';' to get the dialog title and
		// message.
		return name+";"+notePacksHelper.getInfo(name);
	}
	
	public void showSyncWindow() {
		Intent i = new Intent(this, syncView.class);
		startActivityForResult(i, 4);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Most handled items return true. The about item and unknown ids return false.
		boolean result = true;
		Cursor c; 

		// respond to menu item selection
		switch (item.getItemId()) {

		case 16:
			// get the pack
			// get the position information
			c = notePacksHelper.fetchNotePacks();
			c.moveToPosition(selected);
			
			notePacksHelper.setPackKnown(c
					.getString(c
							.getColumnIndexOrThrow("packName")),false);
			c.close();
			// After every note is marked unknown, updateInfo calls setInfo for every pack so the
			// progress text can show the new counts.
			updateInfo();
			fillData();
			
			break;
		case 15:
			showPreferences();
			break;
		case 12:
			backup();
			break;
		case 11:
			// get the pack
			// get the position information
			c = notePacksHelper.fetchNotePacks();
			c.moveToPosition(selected);
			
			unshufflePack(c
					.getString(c
							.getColumnIndexOrThrow("packName")));
			c.close();
			fillData();
			
			break;

		case 10:
			// get the pack
			// get the position information
			c = notePacksHelper.fetchNotePacks();
			c.moveToPosition(selected);
			
			switchPack(c
					.getString(c
							.getColumnIndexOrThrow("packName")));
			c.close();
			fillData();
			
			break;
		case 9:
			// get the pack
			// get the position information
			c = notePacksHelper.fetchNotePacks();
			c.moveToPosition(selected);
			
			shufflePack(c
					.getString(c
							.getColumnIndexOrThrow("packName")));
			c.close();
			fillData();
			
			break;
		case 8:
			new AlertDialog.Builder(this).setMessage(about())
			.setPositiveButton(R.string.ok, null).show();
			result = false;
			break;
		case 7:
			AlertDialog.Builder adb = new AlertDialog.Builder(NoteSlave.this);
			String t = getString(R.string.are_you_sure_delete);

			adb.setMessage(t);
			adb.setPositiveButton(getString(R.string.yes),
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface d, int i) {
							// delete all notes pack
							notePacksHelper.reCreate();
							fillData();						
						}
					});
			adb.setNegativeButton(getString(R.string.no),
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface d, int i) {
							d.cancel();
						}
					});
			adb.show();
			break;
		case 6:
			// false keeps the existing packs and appends the instruction packs.
			fillWithDefaultNotes(false);
			fillData();
			break;
		case 5:
			deleteNotePackWithAlert(selected);
			break;

			// Viewing the note card pack details
		case 4:
			String[] info = getSelectedInfo().split(";");
			new AlertDialog.Builder(NoteSlave.this)
			.setTitle(info[0])
			.setMessage(info[1])
			.setPositiveButton(getString(R.string.ok), null)
			.show();
			break;
		case 3:
			// get the pack
			// get the position information
			c = notePacksHelper.fetchNotePacks();
			c.moveToPosition(selected);

			editNotePack(c
					.getString(c
							.getColumnIndexOrThrow("packName")));
			c.close();
			break;
		case 2:
			showSyncWindow();
			break;
		case 1:
			addNotePack();
			break;
		default:
			result = false;
		}
		return result;
	}

	private void showPreferences() {
		Intent i = new Intent(this, EditPreferencesActivity.class);
		startActivityForResult(i, 1);
	}

	// the information for the syncing with quizlet
	String mUsername = "";
	String mPassword = "";
	/**
	 * A reference to the activity, used as the Context for the toasts posted from the worker
	 * threads.
	 */
	NoteSlave mThis = this;

	/**
	 * source selects the path: 0 and 2 run a credential sync, 1 starts the web authorization that
	 * onResume finishes, and -1 continues that authorization with a code. For -1, result stays
	 * empty, so the success toast shows no text.
	 */
	public void sync(String username, String password, int source) {
		try {
			myProgressDialog = ProgressDialog.show(NoteSlave.this,
					getString(R.string.please_wait), getString(R.string.This_can_take_a_while), true, false);
			mUsername = username;
			mPassword = password;
		
			if (source==1) {
				// The returned number is saved as the expected state. onResume compares it with
				// the state in the redirect.
				int csrf = notePacksHelper.getQuizletAuthCode(this); //get the authorization code
				pref.quizlet_state = Integer.toString(csrf); //get the state for this load
				pref.commit(this);
				// The sync goes on when the browser redirects back, so nothing is left to wait for.
				myProgressDialog.dismiss();
			} else {
				new Thread() {
					public void run() {
						try {
							String result="";
		
							switch (source) {
							case 0:
								result = notePacksHelper.sync(mUsername, mPassword);
								break;
							case 2: 
								result = notePacksHelper.studystackSync(mUsername, mPassword);
								break;
							case -1: 
								//mUsername and mPassword are reversed for this call
								notePacksHelper.continueQuizletSync(mPassword);
								break;
							}
		
							final String finalResult=result;
							mHandler.post(new Runnable() {
								public void run() {
									mThis.fillData();
									Toast t = Toast.makeText(mThis,
											finalResult, Toast.LENGTH_LONG);
									t.show();
								}
							});
						} catch (Exception e) {
							mUsername = e.toString();
							// After a failed sync, endTransaction is called so the adapter does
							// not stay inside an open database transaction.
							notePacksHelper.endTransaction();
							mHandler.post(new Runnable() {
								public void run() {
									Toast t = Toast.makeText(mThis,
											mUsername, Toast.LENGTH_LONG);
									t.show();
								}
							});
						}
						// Runs after both the success and the failure paths, so the dialog is
						// dismissed either way.
						if (myProgressDialog.isShowing()) {
							myProgressDialog.dismiss();
						}
					}
				}.start();
			}
			} catch (Exception e) {
				Toast t = Toast.makeText(NoteSlave.this, "sync exception:" + e,
						Toast.LENGTH_LONG);
				t.show();
			}
	}

	@Override
	public void finish() {
		// close the note pack helper
		notePacksHelper.close();

		super.finish();
	}

	// a progress dialog
	ProgressDialog myProgressDialog = null;
	Handler mHandler;

	/**
	 * The pack cursor is opened here and then read on the worker thread, which saves each pack by
	 * name with savePack. The cursor is closed after either a success or an IOException.
	 */
	public void backup() {
		try {
			myProgressDialog = ProgressDialog.show(NoteSlave.this,
					getString(R.string.please_wait), getString(R.string.This_can_take_a_while), true, false);

			Cursor c = notePacksHelper.fetchNotePacks();
			c.moveToFirst();

			new Thread() {
				@Override
				public void run() {
				    try {
						while (c.isAfterLast() == false ) {
							String name = c.getString(c.getColumnIndex("packName"));
							notePacksHelper.savePack(name);
	
							c.moveToNext();
						}
						mHandler.post(new Runnable() {
							public void run() {
								mThis.fillData();
								Toast t = Toast.makeText(mThis,
										"backup finished", Toast.LENGTH_LONG);
								t.show();
							}
						});
				    } catch (final IOException fe) {
				    	mHandler.post(new Runnable() {
							public void run() {
								mThis.fillData();
								Toast t = Toast.makeText(mThis,
										"Error: "+(fe.getMessage()!=null?fe.getMessage():"You need an SD card to backup"), Toast.LENGTH_LONG);
								t.show();
							}
						});
				    }
					c.close();
					
					if (myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
				}
			}.start();
		} catch (Exception e) {
			Toast t = Toast.makeText(NoteSlave.this, "sync exception:" + e,
					Toast.LENGTH_LONG);
			t.show();
		}
	}

	/**
	 * Fixed text shown by options item 8.
	 */
	public String about() {
		return "ZaldaVik: Flash Cards"
				+ " \n" + "www.flashcards.example"
				+ " \n" + "Developed By John Smith"
				+ " \n" + "Big thanks to the translators:\n"
				+ " Chinese (Traditional) \n" + "  - HiAPK.com\n"
				+ " Chinese (Simplified) \n" + "  - HiAPK.com \n"
				+ " Czech \n" + "  - Petr Novy\n"
				+ " Italian \n" + "  - Marco R \n"
				+ " Spanish \n" + "  - Juan Perez\n";
	}
	
	public void shufflePack(String packName) {
		//lets take out all the items in the pack
		Cursor c = notePacksHelper.fetchAllNotesInPack(packName,false);
		c.moveToFirst(); //for shuffling
		while (c.isAfterLast() == false ) {
			notePacksHelper.randomPosition(c.getLong(c.getColumnIndex("_id")));
			c.moveToNext();
		}
		c.close();
		Toast.makeText(this, getString(R.string.shuffle_pack)+" -- "+packName, Toast.LENGTH_SHORT).show();
	}
	
	public void unshufflePack(String packName) {
		//lets take out all the items in the pack
		Cursor c = notePacksHelper.fetchAllNotesInPack(packName);
		c.moveToFirst(); //for unshuffling
		while (c.isAfterLast() == false ) {
			// Each note in the pack is given back its original position by _id.
			notePacksHelper.originalPosition(c.getLong(c.getColumnIndex("_id")));
			c.moveToNext();
		}
		c.close();
		Toast.makeText(this, getString(R.string.unshuffle_pack)+" -- "+packName, Toast.LENGTH_SHORT).show();
	}
	public void switchPack(String packName) {
		// ',' is replaced by '-' so the key matches the lookup in viewNotePack. Calling this twice
		// on the same pack puts it back to its previous state.
		packName = packName.replace(',', '-');
		if (pref.reversed_packs.contains(packName)) {
			pref.reversed_packs.remove(packName);
		} else {
			pref.reversed_packs.add(packName);
		}
		// The change is written to storage right away, so the reversal holds for the next time the
		// pack is opened.
		pref.commit(this);
	}
	
	public void updateInfo() {
		  SharedPreferences settings = getPreferences(MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  
		//update the information to the new variables
		Cursor c = notePacksHelper.fetchNotePacks();
		c.moveToFirst();
		while (c.isAfterLast() == false ) {
			notePacksHelper.setInfo(c.getString(c.getColumnIndex("packName")));
			c.moveToNext();
		}
		// The "infod" flag is stored in this activity's private preferences after every pack's
		// info has been refreshed.
		editor.putBoolean("infod", true);
		editor.commit();
		
	}
	
}
