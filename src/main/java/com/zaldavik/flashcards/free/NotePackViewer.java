/*
 * Shows one pack of flash cards from a database cursor, with a main card and a card on each side
 * ready for slide animations. Every touch first passes through dispatchTouchEvent: vertical drags
 * go to the scroll view, horizontal swipes move to the next or previous card, short taps flip the
 * card and long presses toggle its known flag. The cursor notes is shared state: navigation keeps
 * currentNote between 1 and count-1, and most actions refetch the cursor and then call
 * updatePosition to redraw. Menu actions close the database adapter before starting editor, list,
 * quiz or picker activities, and onActivityResult reopens it and refreshes. The moving flag keeps
 * a slide animation and a data change from overlapping.
 */
package com.zaldavik.flashcards.free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

/*
 * 
 * This is the main class for viewing/editing the cards. 
 * 
 * 
 * */

public class NotePackViewer extends Activity {

	//currentNote should always point to the location of the main note card,
	//we have to access the side cards though its left or right, which are just determined by its neighbors.
	int currentNote = 1;

	/**
	 * Opened in onCreate and closed before most activities launched for a result. onActivityResult
	 * replaces it with a newly opened adapter.
	 */
	public NotesDBAdapter noteCardHelper;

	/**
	 * Only the two out animations carry the listener that redraws the main card and clears moving
	 * when they end.
	 */
	public Animation inLeftAnim, inRightAnim, outLeftAnim, outRightAnim;

	// This flag is set for an animation to prevent overlapping actions
	boolean currentSide = true, moving = false;

	public TextView pack_label, leftPack_label, rightPack_label, number_label,
			leftNumber_label, rightNumber_label, known_label, leftKnown_label,
			rightKnown_label, back_coverup;

	public TextView cardText, cardText_left, cardText_right;

	private View cardView;
	private ScrollView cardScroll;

	public View card, card_left, card_right;

	public ImageView image, image_left, image_right;

	/**
	 * Background images of the three cards, tinted by setColors when a background color is chosen.
	 */
	private ImageView card_image, card_image_left, card_image_right;

	/**
	 * Replaced after every data change. Navigation keeps currentNote between 1 and count-1, and
	 * every counter label uses count-1 as the total.
	 */
	public Cursor notes;

	/**
	 * Also the key under which onPause saves the card position in this activity's preferences.
	 */
	private String packName;

	private Button knownButton, QuizButton;

	// the event that started a scroll gesture, so we can replay if its not a
	// scroll
	private MotionEvent downStart = null;
	/**
	 * Becomes true once a drag is handed to the scroll view, so the rest of that gesture,
	 * including its up event, goes there instead of flipping or swiping.
	 */
	private boolean scrolled = false;
	/**
	 * lastAddedNote is the blank note made by addNewNote, deleted if the editor returns without
	 * RESULT_OK. lastKnownToggle is the note whose known flag last changed; 0 means none, so undo
	 * does nothing.
	 */
	private long lastAddedNote = 0, lastKnownToggle = 0;
	/**
	 * editable is read from the pack's first row in onCreate. dont_flip is set when a touch starts
	 * on the known button, so that tap's up event does not also flip the card.
	 */
	private boolean editable = true, dont_flip = false, isReversed = false;
	/**
	 * Set by addImage and read back in onActivityResult when the picked image returns, because the
	 * cursor may have moved in between.
	 */
	long currentNoteId=0;
	private Preferences pref;
	/**
	 * Copies of the centering preferences taken in onCreate. flipNote applies one of them each
	 * time it shows a side.
	 */
	boolean front_centered, back_centered;
	
	//Used to determine which side to display from the Database
	String FrontKey , BackKey;

	/**
	 * By default the "front" column is read as the front. onCreate swaps the two keys for a
	 * reversed session.
	 */
	public NotePackViewer() {
		super();
		FrontKey="front";
		BackKey="back";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();

		// This activity's own private preferences, where onPause stores the last card position
		// under the pack name.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);

		pref = new Preferences(this);

		noteCardHelper = new NotesDBAdapter(this);
		noteCardHelper.open();
		packName = i.getStringExtra("name");

		notes = noteCardHelper.fetchAllNotesInPack(i.getStringExtra("name"),
				true, pref.include_known);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(notes);
		// Only the first row is checked, and its editable value decides for the whole pack whether
		// addNewNote may add cards.
		notes.moveToFirst();
		editable = (notes.getInt(notes
				.getColumnIndexOrThrow("editable")) == 1);
		isReversed = i.getBooleanExtra("isReversed", false);
		// Swapping the column names once here means every later read through FrontKey shows the
		// stored back. A reversed session therefore needs no other branches, except where an image
		// is written back to a specific column.
		if(isReversed){
			String tempkey=FrontKey;
			FrontKey=BackKey;
			BackKey=tempkey;
		}
		setContentView(R.layout.notecard_view);

		// pulls all those views from the XML by their id and assigns them to
		// class variables

		pack_label = (TextView) findViewById(R.id.pack_label);
		leftPack_label = (TextView) findViewById(R.id.pack_label_left);
		rightPack_label = (TextView) findViewById(R.id.pack_label_right);

		number_label = (TextView) findViewById(R.id.number_label);
		leftNumber_label = (TextView) findViewById(R.id.number_label_left);
		rightNumber_label = (TextView) findViewById(R.id.number_label_right);

		known_label = (TextView) findViewById(R.id.known_label);
		leftKnown_label = (TextView) findViewById(R.id.known_label_left);
		rightKnown_label = (TextView) findViewById(R.id.known_label_right);

		// Set pack labels
		pack_label.setText(packName);
		leftPack_label.setText(packName);
		rightPack_label.setText(packName);

		// sets the text up so that we see a pack count
		number_label.setText("1" + "/" + (notes.getCount() - 1));

		// back_coverup is a textView on top of the back of the cards, it should
		// be covered when the front is visible
		back_coverup = (TextView) findViewById(R.id.back_coverup);

		card = findViewById(R.id.card);
		card_left = findViewById(R.id.card_left);
		card_right = findViewById(R.id.card_right);

		image = (ImageView) findViewById(R.id.image);
		image_left = (ImageView) findViewById(R.id.image_left);
		image_right = (ImageView) findViewById(R.id.image_right);
		card_image = (ImageView) findViewById(R.id.card_background);
		card_image_left = (ImageView) findViewById(R.id.card_background_left);
		card_image_right = (ImageView) findViewById(R.id.card_background_right);

		cardScroll = (ScrollView) findViewById(R.id.cardScroll);

		cardText = (TextView) findViewById(R.id.text);
		cardText_left = (TextView) findViewById(R.id.text_left);
		cardText_right = (TextView) findViewById(R.id.text_right);

		cardView = findViewById(R.id.cardView);

		knownButton = (Button) findViewById(R.id.KnownButton);

		knownButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleKnown();
			}
		});

		// Returning false leaves the touch to the button, so its click still fires. dont_flip only
		// stops dispatchTouchEvent from also flipping the card on the same gesture's up event.
		knownButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN)
					dont_flip = true;
				return false;
			}
		});

		QuizButton = (Button) findViewById(R.id.QuizButton);
		QuizButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startQuiz();
			}
		});

		// Runs when the main card finishes sliding out. It redraws the main slot at the new
		// currentNote and clears moving, so the next swipe or action is accepted.
		Animation.AnimationListener updateTexts = new Animation.AnimationListener() {
			public void onAnimationEnd(Animation a) {
				updatePosition();
				moving = false;
			}

			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}
		};

		outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.out_left);
		outRightAnim = AnimationUtils.loadAnimation(this, R.anim.out_right);
		inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.in_left);
		inRightAnim = AnimationUtils.loadAnimation(this, R.anim.in_right);
		outLeftAnim.setAnimationListener(updateTexts);
		outRightAnim.setAnimationListener(updateTexts);

		
		// Restores the position saved by onPause for this pack, defaulting to 1. updatePosition
		// below clamps it if the pack has shrunk since it was saved.
		currentNote = settings
				.getInt(packName, currentNote);

		setTextSize();
		setColors();
		
		//Store to a separate pref, this way we don't mess with both the cards if they toggle in settings
		front_centered = pref.centered_front;
		back_centered = pref.centered_back;
		
		// The initial view shows the front, so only the front centering applies here.
		if (front_centered) {
			cardText.setGravity(Gravity.CENTER);
		} else {
			cardText.setGravity(Gravity.LEFT);
		}

		// this will ensure that the left/right/current cards all get put into a
		// good state
		updatePosition();

		if (pref.fullscreen) {
			SetFullscreen(pref.fullscreen);
		}

		// change the font if there is one, else use default
		if (pref.font_to_use != null) {
			// The font is applied only if the adapter returns a typeface for the preferred name;
			// otherwise the default stays.
			Typeface customFont = NotesDBAdapter.getTypeface(pref.font_to_use);

			if (customFont != null) {
				cardText.setTypeface(customFont);
				cardText_left.setTypeface(customFont);
				cardText_right.setTypeface(customFont);
				pack_label.setTypeface(customFont);
				leftPack_label.setTypeface(customFont);
				rightPack_label.setTypeface(customFont);
			}
		}
	}// end onCreate

	/**
	 * Text size grows linearly with the preference: for example, text_size 3 gives 12 + 3 * 10 =
	 * 42 sp on all three cards.
	 */
	private void setTextSize() {
		// set the text size from preferences
		// min text size is 12, 10 steps of 10%
		int size = 12 + pref.text_size * 10;
		cardText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		cardText_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		cardText_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/**
	 * A search submitted while this activity is on top opens the list view with the query. Its
	 * result comes back as MOVE, so choosing a card there can reposition this viewer.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Intent i;
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// get the search key
			i = new Intent(this, noteListView.class);
			i.putExtra("name", packName);
			i.putExtra("query", intent.getStringExtra(SearchManager.QUERY));
			noteCardHelper.close();
			startActivityForResult(i, MOVE);
		}
	}

	// This hijacks the event loop to watch for Up/Down Screen touch events
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Starts as true, so the early returns in the up branch report the event as consumed.
		boolean ret = true;
		// Any exception thrown while classifying the gesture is ignored, and normal dispatch still
		// runs below.
		try {
			final int action = ev.getAction();

			switch (action) {

			// obtain makes a copy, which stays usable after the system recycles the original down
			// event.
			case MotionEvent.ACTION_DOWN:
				// store the down position so we can compare distances later
				downStart = MotionEvent.obtain(ev);
				break;
			case MotionEvent.ACTION_UP:
				// scrolled should contain a value if the last gesture was a
				// scroll
				if (scrolled) {

					scrolled = false;

					// The scroll view needs the up event to finish its drag. The event is not
					// passed on, so no button click or flip reacts to it.
					cardScroll.onTouchEvent(ev);
					// If this is the end of a scroll, we need to reset and
					// touchUp.
					return ret;

				}

				// Without a recorded down event there is nothing to measure against, so the up
				// event is reported as unhandled.
				if (downStart == null)
					return false;

				long timeSpan = Math.abs(ev.getEventTime()
						- downStart.getEventTime());
				// Held longer than the system long-press timeout: the card's known flag is
				// toggled, and the up event is not passed to the views.
				if (timeSpan > (ViewConfiguration.getLongPressTimeout())) // ms
				{
					toggleKnown();
					return ret;
				} else {
					// A short tap flips the card, unless it began on the known button. dont_flip
					// is then cleared for the next gesture.
					if (!dont_flip)
						flipNote();
					dont_flip = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (downStart == null)
					break;
				float deltaX = ev.getX() - downStart.getX();
				float deltaY = ev.getY() - downStart.getY();
				// don't scroll laterally on this if first event was
				// vertical.
				if (Math.abs(deltaY) > ViewConfiguration.getTouchSlop() * 2
						|| scrolled) {
					if (!scrolled)
						cardScroll.onTouchEvent(downStart);
					cardScroll.onTouchEvent(ev);
					scrolled = true;
				} else if (Math.abs(deltaX) > ViewConfiguration.getTouchSlop() * 2) {
					return noteTouch(ev);
				}

			}
		} catch (Exception ex) {
		}

		try {
			ret = super.dispatchTouchEvent(ev);
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * currentSide true means the front is showing, so a flip loads the back, and the other way
	 * round. Nothing happens during a slide, or when ensureCursor finds no cards.
	 */
	public void flipNote() {
		// toggles whichever note is current
		if (moving) {
			return;
		}
		if (ensureCursor(337))
			return;

		// The cursor is repositioned because setLeftText, setRightText and other reads may have
		// left it on a different row.
		notes.moveToPosition(currentNote);

		if (currentSide) {
			String text = notes
					.getString(notes.getColumnIndexOrThrow(BackKey));
			// Text starting with "[IMGPATH:]" marks an image side: the text is cleared and the
			// decoded file is shown. Otherwise the image is hidden and the HTML-styled text is
			// shown.
			if (text.startsWith("[IMGPATH:]")) {
				cardText.setText("");
				image.setImageBitmap(BitmapFactory.decodeFile(imageFile(text, BackKey)));
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.INVISIBLE);
				cardText.setText(styleText(text));
			}
			currentSide = false;
			// The cover stays visible while the back is up, and is hidden again when the front
			// returns.
			back_coverup.setVisibility(View.VISIBLE);
			if (back_centered)
				cardText.setGravity(Gravity.CENTER);
			else
				cardText.setGravity(Gravity.LEFT);

		} else {
			String text = notes.getString(notes
					.getColumnIndexOrThrow(FrontKey));
			if (text.startsWith("[IMGPATH:]")) {
				cardText.setText("");
				image.setImageBitmap(BitmapFactory.decodeFile(imageFile(text, FrontKey)));
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.INVISIBLE);
				cardText.setText(styleText(text));
			}
			currentSide = true;
			back_coverup.setVisibility(View.INVISIBLE);
			if (front_centered)
				cardText.setGravity(Gravity.CENTER);
			else
				cardText.setGravity(Gravity.LEFT);
		}
	}

	/**
	 * The file of a card side that holds "[IMGPATH:]" and a path, on the cursor's current row.
	 * "[IMGPATH:]" is 10 characters, so substring(10) is the stored path. SD_ROOT is stripped and
	 * added back so relative and absolute stored paths both resolve. An empty path with webId > 0
	 * falls back to a file named from the id and the side's key, e.g. webId 42 on the back gives
	 * SD_ROOT + "card-42-back.jpg".
	 */
	private String imageFile(String text, String sideKey) {
		int webid = notes.getInt(notes.getColumnIndexOrThrow("webId"));
		String imgFile = text.substring(10).replace(NotesDBAdapter.SD_ROOT, "");
		if (imgFile.equals("") && webid > 0) {
			return NotesDBAdapter.SD_ROOT + "card-" + webid + "-" + sideKey + ".jpg";
		}
		return NotesDBAdapter.SD_ROOT + imgFile;
	}

	/**
	 * Newlines become <br>, because Html.fromHtml drops plain line breaks. Literal "<\li>"
	 * sequences are removed before parsing. The result keeps bold, italic and color markup as
	 * spans.
	 */
	private Spanned styleText(String s) {
		// add styling like bold, italics, colors, or a list of definitions
		s = s.replaceAll("\n", "<br>");
		s = s.replaceAll("<\\\\li>", "");
		Spanned text = Html.fromHtml(s);
		return text;

	}

	/**
	 * Flips the known flag of the row the cursor is on, which updatePosition and flipNote leave at
	 * currentNote. It records that note's id for undo and refetches, because a hidden-known
	 * setting may drop the card from the cursor. It then redraws and toasts the new state.
	 */
	public void toggleKnown() {

		if (moving) {
			return;
		}

		if (ensureCursor(891))
			return;

		moving = true;

		int currentNoteID = notes.getInt(notes
				.getColumnIndexOrThrow("_id"));

		lastKnownToggle = currentNoteID;
		// This is the new value: a stored 1 gives false, and any other stored value gives true.
		boolean known = (notes.getInt(notes
				.getColumnIndexOrThrow("known")) != 1);
		noteCardHelper.setKnown(currentNoteID, known);

		notes.close();
		notes = noteCardHelper.fetchAllNotesInPack(packName, true,
				pref.include_known);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(notes);

		updatePosition();
		alertKnown(known);

		moving = false;
	}

	/**
	 * The card count passed on excludes the first row. The adapter is closed here, and
	 * onActivityResult reopens it when the quiz chooser returns.
	 */
	public void startQuiz() {
		Intent i = new Intent(this, QuizChooser.class);
		i.putExtra("packName", packName);
		i.putExtra("numCards", notes.getCount() - 1);
		noteCardHelper.close();
		startActivityForResult(i, QUIZ_CHOOSER);
	}

	/**
	 * Gives every card in the pack a random position through the adapter. It then refetches the
	 * viewing cursor, so the new order shows at the same currentNote index.
	 */
	public void shuffle() {
		if (moving) {
			return;
		}
		if (ensureCursor(454))
			return;

		moving = true;

		// This separate cursor, from the two-argument overload, only supplies the ids to reorder.
		// It is closed before the viewing cursor is refetched.
		Cursor c = noteCardHelper.fetchAllNotesInPack(packName, false);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			noteCardHelper.randomPosition(c.getLong(c
					.getColumnIndex("_id")));
			c.moveToNext();
		}
		c.close();
		Toast
				.makeText(this, getString(R.string.shuffle_pack) + " -- " + packName,
						Toast.LENGTH_SHORT).show();
		notes.close();
		notes = noteCardHelper.fetchAllNotesInPack(packName, true,
				pref.include_known);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(notes);
		updatePosition();

		moving = false;
	}

	/**
	 * Mirrors shuffle, but puts each card back into its original position. The ids come from the
	 * one-argument fetch.
	 */
	public void unshuffle() {
		if (moving) {
			return;
		}
		if (ensureCursor(481))
			return;

		moving = true;

		Cursor c = noteCardHelper.fetchAllNotesInPack(packName);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			noteCardHelper.originalPosition(c.getLong(c
					.getColumnIndex("_id")));
			c.moveToNext();
		}
		c.close();
		Toast
				.makeText(this, getString(R.string.unshuffle_pack) + " -- " + packName,
						Toast.LENGTH_SHORT).show();
		notes.close();
		notes = noteCardHelper.fetchAllNotesInPack(packName, true,
				pref.include_known);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(notes);
		updatePosition();

		moving = false;
	}

	/**
	 * The central redraw. If at most one row is left and known cards are hidden, every card is
	 * known: it shows a toast and closes. Otherwise currentNote is clamped to 0..count-1; for
	 * example, 9 with count 6 becomes 5. It then draws the main card's front and refreshes its
	 * known label and counter.
	 */
	public void updatePosition() {

		if (notes.getCount() <= 1 && !pref.include_known) {
			Toast
					.makeText(
							this,
							"Congratulations, you know all of the cards in this pack!\n"
									+ " There are no cards to display. Change your preferences to see the known cards. ",
							Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// this will update our text to where we think it should be
		if (currentNote < 0)
			currentNote = 0;
		else if (currentNote >= getNoteCount())
			currentNote = getNoteCount() - 1;

		setFrontText(currentNote);

		// A redraw always shows the front, so the back cover is hidden.
		back_coverup.setVisibility(View.INVISIBLE);

		// info about is this card "known"?
		setKnownLook();

		// Number label
		number_label.setText(currentNote + "/" + (notes.getCount() - 1));
	}

	/**
	 * The next card slides in from the right. Example: with count 6 (cards 1 to 5) and currentNote
	 * 5, position 6 is out of range, so it becomes 1 if wrap_cards is on; otherwise nothing moves.
	 * The right slot is filled before the animations start, and the outLeft listener redraws the
	 * main slot afterwards.
	 */
	public void moveNoteLeft() {

		if (moving) {
			return;
		}
		if (ensureCursor(891))
			return;

		int position = currentNote + 1;

		if (position >= getNoteCount()) {
			if (pref.wrap_cards) {
				position = 1;
			} else {
				return;
			}
		}

		moving = true;

		currentSide = true;// make new card on same side of deck
		currentNote = position;
		setRightText(position);
		card.startAnimation(outLeftAnim);
		card_right.startAnimation(inRightAnim);
	}

	/**
	 * The previous card slides in from the left. Example: from currentNote 1, position 0 is below
	 * 1, so it wraps to count-1 (5 when count is 6) or stays put without wrap_cards.
	 */
	public void moveNoteRight() {
		if (moving) {
			return;
		}
		if (ensureCursor(891))
			return;

		int position = currentNote - 1;

		if (position < 1)// wants to go to note zero, aka blank card
		{
			if (pref.wrap_cards) {
				position = getNoteCount() - 1;
			} else {
				return;
			}
		}
		moving = true;

		currentSide = true;// make new card on same side of deck
		setLeftText(position);

		currentNote = position;
		card.startAnimation(outRightAnim);
		card_left.startAnimation(inLeftAnim);
	}

	/**
	 * Reads the cursor's current row, so callers must first move it to the main card;
	 * updatePosition does this through setFrontText. The button is labelled with the state that
	 * pressing it will set.
	 */
	private void setKnownLook() {
		if (ensureCursor(483))
			return;

		if (notes
				.getInt(notes.getColumnIndexOrThrow("known")) == 1) {
			known_label.setText(R.string.known);
			knownButton.setText(R.string.unknown_lc);

		} else {
			known_label.setText("");
			knownButton.setText(R.string.known);
		}
	}

	/**
	 * Positions outside 0..count-1 change nothing and leave the main slot as it was. Otherwise the
	 * cursor is left on position.
	 */
	public void setFrontText(int position) {
		// sets the front of the card
		if (position >= 0 && position < getNoteCount()) {
			notes.moveToPosition(position);
			String text = notes.getString(notes
					.getColumnIndexOrThrow(FrontKey));
			if (text.startsWith("[IMGPATH:]")) {
				cardText.setText("");
				image.setImageBitmap(BitmapFactory.decodeFile(imageFile(text, FrontKey)));
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.INVISIBLE);
				cardText.setText(styleText(text));
			}
		}

	}

	/**
	 * Fills the left slot with the same image-or-text rule as setFrontText, plus its own counter
	 * and known label. The cursor is left on position; moveNoteRight uses this slot.
	 */
	public void setLeftText(int position) {
		// Pack label
		if (position >= 0 && position < getNoteCount()) {
			notes.moveToPosition(position);
			String text = notes.getString(notes
					.getColumnIndexOrThrow(FrontKey));
			if (text.startsWith("[IMGPATH:]")) {
				cardText_left.setText("");
				image_left.setImageBitmap(BitmapFactory.decodeFile(imageFile(text, FrontKey)));
				image_left.setVisibility(View.VISIBLE);
			} else {
				image_left.setVisibility(View.INVISIBLE);
				cardText_left.setText(styleText(text));
			}
			leftNumber_label.setText(position + "/" + (notes.getCount() - 1));
			if (notes
					.getInt(notes.getColumnIndexOrThrow("known")) == 1) {
				leftKnown_label.setText(R.string.known);
			} else {
				leftKnown_label.setText("");
			}
		}
	}

	/**
	 * The right-slot counterpart of setLeftText, filled by moveNoteLeft before the next card
	 * slides in.
	 */
	public void setRightText(int position) {
		// Pack label
		if (position >= 0 && position < getNoteCount()) {
			notes.moveToPosition(position);
			String text = notes.getString(notes
					.getColumnIndexOrThrow(FrontKey));
			if (text.startsWith("[IMGPATH:]")) {
				cardText_right.setText("");
				image_right.setImageBitmap(BitmapFactory.decodeFile(imageFile(text, FrontKey)));
				image_right.setVisibility(View.VISIBLE);
			} else {
				image_right.setVisibility(View.INVISIBLE);
				cardText_right.setText(styleText(text));
			}
			rightNumber_label.setText(position + "/" + (notes.getCount() - 1));
			if (notes
					.getInt(notes.getColumnIndexOrThrow("known")) == 1) {
				rightKnown_label.setText(R.string.known);
			} else {
				rightKnown_label.setText("");
			}
		}
	}

	public int getNoteCount() {
		return notes.getCount();
	}

	/**
	 * A swipe counts only while the vertical drift stays under four times the touch slop. A finger
	 * moving right (deltaX > 0) shows the previous card, and moving left shows the next one. The
	 * return value tells dispatchTouchEvent whether the event was used.
	 */
	public boolean noteTouch(MotionEvent event) {
		// swaps text on the cards and/or flips them
		boolean consumed = false;
		if (downStart == null)
			return false;
		float deltaX = event.getX() - downStart.getX();
		float deltaY = event.getY() - downStart.getY();

		// check if this was a pure horizontal move.
		if (Math.abs(deltaY) < ViewConfiguration.getTouchSlop() * 4) {
			if (deltaX > 0)
				moveNoteRight();
			else
				moveNoteLeft();
			consumed = true;
		}
		return consumed;
	}

	// menu item ids
	final static int EDIT = 1, ADD = 2;
	final static int UNDO = 7;
	final static int SHUFFLE = 8, UNSHUFFLE = 9;

	// activity request codes
	final static int ADD_REQUEST = 1, EDIT_REQUEST = 2, QUIZ_CHOOSER = 4, MOVE = 3, ADD_IMAGE = 5;

	/**
	 * Every return first opens a new adapter and refetches, because the launch closed the old
	 * adapter. The toast defaults to the card-added message, and each request code then picks its
	 * own message and follow-up.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		noteCardHelper = new NotesDBAdapter(this);
		noteCardHelper.open();
		notes.close();
		notes = noteCardHelper.fetchAllNotesInPack(packName, true,
				pref.include_known);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(notes);
		updatePosition();
		String msg = getString(R.string.card_added);
		if (requestCode == EDIT_REQUEST) {
			msg = getString(R.string.card_edited);
		}
		// The list view returns the chosen card's position in the "position" extra. The viewer
		// then redraws at that position.
		if (requestCode == MOVE && resultCode == RESULT_OK) {
			msg = getString(R.string.position_updated);
			Bundle b = data.getExtras();
			currentNote = b.getInt("position");
			updatePosition();
		}
		if (requestCode == ADD_IMAGE && resultCode == RESULT_OK) {

			try {
				Runtime rt = Runtime.getRuntime();

				rt.gc();

				msg = getString(R.string.image_loading);
				Uri curPhoto = data.getData();
				ContentResolver cr = this.getContentResolver();

				String[] projection = { MediaStore.Images.Media.DATA };
				// Looks up the gallery's own file path for the picked URI. That path is stored
				// when the scaled width would be 0.
				Cursor c = cr.query(curPhoto, projection, null, null, null);
				c.moveToFirst();

				InputStream in = cr.openInputStream(curPhoto);
				Bitmap picked = BitmapFactory.decodeStream(in);
				in.close();
				int scaledHeight = 300;
				int width = picked.getWidth();
				int height = picked.getHeight();
				// Scales to a height of 300 keeping the aspect ratio, e.g. 1200x900 gives
				// scaledWidth 400 and a factor of 1/3 on both axes. If scaledWidth rounds to 0 the
				// gallery's own file path is stored instead.
				int scaledWidth = (int) ((double) width / height * scaledHeight);
				String imgFile = c.getString(c
						.getColumnIndex(MediaStore.Images.Media.DATA));
				c.close();

				if (scaledWidth > 0) {
					float scaleWidth = ((float) scaledWidth) / width;
					float scaleHeight = ((float) scaledHeight) / height;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					Bitmap resizedBitmap = Bitmap.createBitmap(picked, 0, 0, width,
							height, matrix, true);
					// The file name is built from the pack, position and side: pack "Verbs", card
					// 3 with the front showing gives "Verbs-3-true.jpg". The value saveImage
					// returns is what gets stored.
					imgFile = noteCardHelper.saveImage(resizedBitmap, packName
							+ "-" + currentNote + "-" + currentSide + ".jpg");
				}

				// The note is read by the id recorded in addImage, not by the cursor position.
				Cursor note = noteCardHelper.fetchNote(currentNoteId);
				note.moveToFirst();
				String front = note.getString(note
						.getColumnIndex(FrontKey));
				String back = note.getString(note
						.getColumnIndex(BackKey));
				note.close();
				// The image goes to whichever side is showing when the picker was opened. front and
				// back were read through FrontKey and BackKey, so a reversed pack swaps them back
				// into their own columns.
				if (currentSide) {
					front = "[IMGPATH:]" + imgFile;
				} else {
					back = "[IMGPATH:]" + imgFile;
				}
				noteCardHelper.updateNote(currentNoteId, packName, isReversed ? back : front, isReversed ? front : back);

				notes.close();
				notes = noteCardHelper.fetchAllNotesInPack(packName, true,
						pref.include_known);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					startManagingCursor(notes);
				updatePosition();

			} catch (Exception e) {
				Toast t = Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT);
				t.show();
			}
		} else // end ADD_IMAGE
		if (resultCode == RESULT_OK && requestCode != ADD_IMAGE) {
			Toast t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			t.show();
		} else if (requestCode == ADD_REQUEST) {
			noteCardHelper.deleteNote(lastAddedNote);
			noteCardHelper = new NotesDBAdapter(this);
			noteCardHelper.open();
			notes.close();
			notes = noteCardHelper.fetchAllNotesInPack(packName, true,
					pref.include_known);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				startManagingCursor(notes);
			updatePosition();
		}
	}

	/**
	 * Saves the card position under the pack name, then opens the adapter, which a launched
	 * activity may have closed, to call setInfo before closing it again.
	 */
	@Override
	public void onPause() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(packName, currentNote);

		editor.commit();
		noteCardHelper.open();
		noteCardHelper.setInfo(packName);

		noteCardHelper.close();

		super.onPause();
	}

	// methods uses all around
	public boolean ensureCursor(int line) {
		if (notes.getCount() <= 1) {
			noteCardHelper.open();
			notes.close();
			notes = noteCardHelper.fetchAllNotesInPack(packName, true,
					pref.include_known);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				startManagingCursor(notes);

			if (currentNote < 1) {
				currentNote = 1;
			}
			if (notes.getCount() >= 1 && notes.getCount() > currentNote)
				notes.moveToPosition(currentNote);
			else {
				Toast
						.makeText(
								this,
								"ERROR -- Cursor Empty: PackViewer:"
										+ line
										+ " pack:"
										+ packName
										+ ". Email support@flashcards.example with this message and what you were doing.",
								Toast.LENGTH_LONG).show();
				return true;
			}
		}
		return false;
	}

	/**
	 * The id comes from the cursor's current row. The editor's result arrives as EDIT_REQUEST,
	 * which selects the edited message.
	 */
	public void editCurrentNote() {

		if (ensureCursor(759))
			return;

		Intent i = new Intent(this, editNoteView.class);
		long currentNoteId = notes.getLong(notes
				.getColumnIndexOrThrow("_id"));
		i.putExtra("name", packName);
		i.putExtra("id", currentNoteId);
		noteCardHelper.close();
		startActivityForResult(i, EDIT_REQUEST);
	}

	/**
	 * Packs whose first row is not editable get a dialog instead. Otherwise a blank note is
	 * created first, so the editor has an id to open. If the editor returns without RESULT_OK,
	 * onActivityResult deletes that note.
	 */
	public void addNewNote() {

		if (!editable) {
			new AlertDialog.Builder(this).setMessage(getReason()).setPositiveButton("ok", null).create().show();
			return;
		}

		if (ensureCursor(891))
			return;

		notes.moveToPosition(currentNote);
		int webId = (notes.getCount() > 0) ? notes.getInt(notes
				.getColumnIndex("webId"))
				: 0;
		// Only negative webIds carry over to the new note: -1 stays -1, while 0 or 42 become 0.
		webId = (webId >= 0) ? 0 : webId;
		long currentNoteId = noteCardHelper.createNote(packName, "", "",
				0, webId);
		lastAddedNote = currentNoteId;
		Intent i = new Intent(this, editNoteView.class);
		i.putExtra("name", packName);
		i.putExtra("id", currentNoteId);
		noteCardHelper.close();
		startActivityForResult(i, ADD_REQUEST);
	}

	/**
	 * Opens the list view. Its MOVE result can carry a new position for this viewer.
	 */
	public void makeListView() {
		Intent i = new Intent(this, noteListView.class);
		i.putExtra("name", packName);
		noteCardHelper.close();
		startActivityForResult(i, MOVE);
	}

	/**
	 * Deletes the row the cursor is on and marks the pack through makePackDirty. If no cards
	 * remain, it creates one titled, for example, "Verbs's first Note", so the viewer always has a
	 * card to show.
	 */
	public void deleteCurrentNote() {
		if (ensureCursor(792))
			return;

		long currentNoteId = notes.getLong(notes
				.getColumnIndexOrThrow("_id"));
		noteCardHelper.deleteNote(currentNoteId);

		noteCardHelper.makePackDirty(packName);

		notes.close();
		notes = noteCardHelper.fetchAllNotesInPack(packName, true,
				pref.include_known);
		if (notes.getCount() <= 1) { // Don't allow to delete the last note --
			// create a new one with the title
			noteCardHelper.createNote(packName, packName + "'s first Note", "");
			notes.close();
			notes = noteCardHelper.fetchAllNotesInPack(packName, true,
					pref.include_known);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			startManagingCursor(notes);

		updatePosition();

		Toast t = Toast.makeText(this, getString(R.string.card_deleted), Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * Ask if user really wants to delete current note
	 */
	public void deleteCurrentNoteAlert() {

		// Yes runs deleteCurrentNote; No only closes the dialog.
		new AlertDialog.Builder(this).setMessage(getString(R.string.card_deleted_alert)).setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int i) {
						deleteCurrentNote();
					}
				}).setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int i) {
						d.cancel();
					}
				}).show();

	}

	// toast the card _is_ known
	public void alertKnown(boolean b) {
		String msg = getString(R.string.unknown_lc);
		if (b)
			msg = getString(R.string.known_lc);
		Toast t = Toast.makeText(this,getString(R.string.card_has_been_set_to) + " " + msg, Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * The item ids added here must match the switch in onMenuItemSelected. On Honeycomb and later,
	 * the action bar gets up navigation and the pack title; edit and add always show there, list
	 * and image only if there is room. Exceptions are ignored, so the menu is still returned.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean result = super.onCreateOptionsMenu(menu);

		MenuItem mEditCard = menu
				.add(Menu.NONE, EDIT, Menu.NONE, getString(R.string.edit_this_card))
				.setIcon(android.R.drawable.ic_menu_edit);
		MenuItem mAddCard = menu.add(Menu.NONE, ADD, Menu.NONE, getString(R.string.add_new_card)).setIcon(
				android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.delete_this_card))
				.setIcon(android.R.drawable.ic_menu_delete);
		MenuItem mAddImage = menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.add_image)).setIcon(
				android.R.drawable.ic_menu_gallery);
		MenuItem mListView = menu.add(Menu.NONE, 6, Menu.NONE, getString(R.string.list_view)).setIcon(
				android.R.drawable.ic_menu_sort_by_size);
		menu.add(Menu.NONE, UNDO, Menu.NONE, getString(R.string.undo)).setIcon(
				android.R.drawable.ic_menu_revert);
		menu.add(Menu.NONE, 4, Menu.NONE, getString(R.string.toggle_known)).setIcon(
				android.R.drawable.ic_menu_view);
		menu.add(Menu.NONE, SHUFFLE, Menu.NONE, getString(R.string.shuffle_pack));
		menu.add(Menu.NONE, UNSHUFFLE, Menu.NONE, getString(R.string.unshuffle_pack));

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setTitle(packName);
				
				mEditCard.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				mAddCard.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				mListView.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				mAddImage.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				
				new SearchView(this);
			}

		} catch (Exception ex) {
		}

		return result;
	}

	// handle button activities
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case EDIT:
			editCurrentNote();
			break;
		case ADD:
			addNewNote();
			break;
		case 3:
			deleteCurrentNoteAlert();
			break;
		case 4:
			toggleKnown();
			break;
		case 5:
			addImage();
			break;
		case 6:
			makeListView();
			break;
		case UNDO:
			unDoKnownToggle();
			break;
		case SHUFFLE:
			shuffle();
			break;
		case UNSHUFFLE:
			unshuffle();
			break;

		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent parentActivityIntent = new Intent(this, NoteSlave.class);
			parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(parentActivityIntent);
			finish();
			break;
		default:
			result = false;
		} // end switch
		return result;
	}

	/**
	 * Requires mounted external storage, where the picked image is later saved. It records
	 * currentNoteId for onActivityResult and offers a chooser for any image type.
	 */
	public void addImage() {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this,getString(R.string.no_sd_warning), Toast.LENGTH_SHORT).show();
			return;
		}

		if (ensureCursor(891))
			return;

		currentNoteId = notes.getLong(notes
				.getColumnIndexOrThrow("_id"));
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent,
				getText(R.string.get_pic)), ADD_IMAGE);
	}

	/**
	 * Inverts whatever known flag the last toggled note now has, rather than restoring a saved
	 * value. A second undo therefore flips it back again. The cursor is then refetched and
	 * redrawn.
	 */
	public void unDoKnownToggle() {

		if (ensureCursor(908))
			return;

		if (lastKnownToggle == 0)
			return;

		Cursor cardCursor = noteCardHelper.fetchNote(lastKnownToggle);
		cardCursor.moveToFirst();
		boolean known = (cardCursor.getInt(cardCursor
				.getColumnIndex("known")) == 0);
		cardCursor.close();

		noteCardHelper.setKnown(lastKnownToggle, known);

		Toast t = Toast.makeText(this, getString(R.string.undone), Toast.LENGTH_SHORT);
		t.show();

		notes.close();
		notes = noteCardHelper.fetchAllNotesInPack(packName, true,
				pref.include_known);

		updatePosition();
	}

	private int calcTextSize(String text) {
		return 10;
	}

	/**
	 * Reads webId from the current card: -1 gives the disclaimer string resource, and any other
	 * value gives the generic refusal.
	 */
	private String getReason() {
		
		int webId = -2;
		notes.moveToPosition(currentNote);
		webId = notes.getInt(notes.getColumnIndexOrThrow("webId"));
		if (webId == -1) {
			return getResources().getString(R.string.quizlet_disclaimer);
		} else {
			return "Sorry,You are not allowed to add a card";
		}
	}
	
	void SetFullscreen(boolean fullscreen) {
	}
	
	/**
	 * text_color and bg_color are indexes into this nine-entry palette and must be 0 to 8.
	 * Background index 0 leaves the cards untinted. Any other value tints each card image with
	 * SRC_ATOP, which colors only its drawn pixels, and also colors the back cover.
	 */
	public void setColors() {
		
		int[] color = { Color.WHITE, Color.RED, Color.parseColor("#F88017"), Color.YELLOW,
				Color.GREEN, Color.BLUE, Color.parseColor("#4B0082"),
				Color.parseColor("#EE82EE"), Color.BLACK };
		
		int text_color_select = pref.text_color;

		int bg_color_select = pref.bg_color;

		cardText.setTextColor(color[text_color_select]);
		cardText_left.setTextColor(color[text_color_select]);
		cardText_right.setTextColor(color[text_color_select]);
		pack_label.setTextColor(color[text_color_select]);
		leftPack_label.setTextColor(color[text_color_select]);
		rightPack_label.setTextColor(color[text_color_select]);
		leftNumber_label.setTextColor(color[text_color_select]);
		rightNumber_label.setTextColor(color[text_color_select]);
		number_label.setTextColor(color[text_color_select]);
		if (bg_color_select > 0) {
			card_image.setColorFilter(color[bg_color_select],
					PorterDuff.Mode.SRC_ATOP);
			card_image_left.setColorFilter(color[bg_color_select],
					PorterDuff.Mode.SRC_ATOP);
			card_image_right.setColorFilter(color[bg_color_select],
					PorterDuff.Mode.SRC_ATOP);
			back_coverup.setBackgroundColor(color[bg_color_select]);
		}
	}

}// end class
