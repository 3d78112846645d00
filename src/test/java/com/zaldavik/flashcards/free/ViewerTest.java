package com.zaldavik.flashcards.free;

import static com.zaldavik.flashcards.free.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

/** The card viewer, opened from the pack list as a user would open it. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	NoteSlave slave;
	ListView packs;
	NotePackViewer viewer;

	@Before
	public void start() {
		slave = Robolectric.buildActivity(NoteSlave.class).setup().get();
		packs = slave.findViewById(R.id.notePackList);
	}

	NotePackViewer open(int pack) {
		tapRow(packs, pack);
		viewer = opened(slave, NotePackViewer.class);
		return viewer;
	}

	String text() {
		return ((TextView) viewer.findViewById(R.id.text)).getText().toString();
	}

	String number() {
		return ((TextView) viewer.findViewById(R.id.number_label)).getText().toString();
	}

	String known() {
		return ((TextView) viewer.findViewById(R.id.known_label)).getText().toString();
	}

	String s(int id) {
		return slave.getString(id);
	}

	void touch(int action, float x, long time) {
		viewer.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 300, 0));
	}

	void tap(long duration) {
		touch(MotionEvent.ACTION_DOWN, 300, 0);
		touch(MotionEvent.ACTION_UP, 300, duration);
		idle();
	}

	void swipe(float toX) {
		touch(MotionEvent.ACTION_DOWN, 300, 0);
		touch(MotionEvent.ACTION_MOVE, toX, 50);
		touch(MotionEvent.ACTION_UP, toX, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void tapFlipsSwipeMovesLongPressMarksKnown() {
		open(0);
		tap(100);
		assertEquals(s(R.string.i1_b), text());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.back_coverup).getVisibility());
		tap(100);
		assertEquals(s(R.string.i1), text());
		swipe(100);
		assertEquals(s(R.string.i2), text());
		assertEquals("2/9", number());
		swipe(500);
		swipe(500);
		assertEquals(s(R.string.i9), text());
		assertEquals("9/9", number());
		tap(2000);
		assertEquals("Known", known());
		viewer.findViewById(R.id.KnownButton).performClick();
		assertEquals("", known());
	}

	@Test
	public void withoutWrapTheFirstCardStays() {
		Preferences pref = new Preferences(slave);
		pref.wrap_cards = false;
		pref.commit(slave);
		open(0);
		swipe(500);
		assertEquals("1/9", number());
	}

	@Test
	public void editRefusesABlankSide() {
		open(0);
		menu(viewer, "Edit this card");
		editNoteView editor = opened(viewer, editNoteView.class);
		((EditText) editor.findViewById(R.id.frontText)).setText(" ");
		editor.findViewById(R.id.submitNote).performClick();
		assertEquals("You can not have a blank card", toast());
		((EditText) editor.findViewById(R.id.frontText)).setText("Hola\nadios");
		editor.findViewById(R.id.submitNote).performClick();
		back(viewer, editor);
		assertEquals("Card edited", toast());
		assertEquals("Hola\nadios", text());
	}

	@Test
	public void addedCardIsRemovedWhenBackedOutOf() {
		open(0);
		menu(viewer, "Add new card");
		back(viewer, opened(viewer, editNoteView.class));
		assertEquals("1/9", number());
		menu(viewer, "Add new card");
		editNoteView editor = opened(viewer, editNoteView.class);
		((EditText) editor.findViewById(R.id.frontText)).setText("uno");
		((EditText) editor.findViewById(R.id.backText)).setText("one");
		editor.findViewById(R.id.submitNote).performClick();
		back(viewer, editor);
		assertEquals("Card added", toast());
		assertEquals("1/10", number());
	}

	@Test
	public void deletingTheLastCardLeavesAPlaceholder() {
		open(1);
		menu(viewer, "Delete this card");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(s(R.string.i_2_2), text());
		menu(viewer, "Delete this card");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Card deleted", toast());
		assertEquals("Packs from the web's first Note", text());
		assertEquals("1/1", number());
	}

	@Test
	public void toggleKnownAndUndo() {
		open(0);
		menu(viewer, "Toggle known");
		assertEquals("Known", known());
		assertEquals("This card has been set to known", toast());
		menu(viewer, "Undo");
		assertEquals("", known());
		assertEquals("Undone", toast());
	}

	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { "/gallery/photo.jpg" });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks a 1200x900 photo from the gallery through the viewer's "Add image". */
	void addImage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Uri photo = Uri.parse("content://gallery/1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(slave.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));

		menu(viewer, "Add image");
		Intent picker = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
		shadowOf(viewer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
	}

	@Test
	public void addedImageIsScaledSavedAndShown() throws Exception {
		open(0);
		addImage();

		String saved = NotesDBAdapter.SD_ROOT + "Instructions (Click Me)-1-true.jpg";
		assertTrue(new File(saved).isFile());
		Cursor card = new NotesDBAdapter(slave).open().fetchAllNotesInPack("Instructions (Click Me)", false);
		card.moveToFirst();
		assertEquals("[IMGPATH:]" + saved, card.getString(card.getColumnIndexOrThrow("front")));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.image).getVisibility());
		assertEquals(300, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) viewer
				.findViewById(R.id.image)).getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void anImageAddedToASwitchedPackGoesOnTheShowingSide() {
		contextMenu(slave, packs, 0, "Switch front/back");
		open(0);
		addImage();
		Cursor card = new NotesDBAdapter(slave).open().fetchAllNotesInPack("Instructions (Click Me)", false);
		card.moveToFirst();
		assertEquals(s(R.string.i1), card.getString(card.getColumnIndexOrThrow("front")));
		assertTrue(card.getString(card.getColumnIndexOrThrow("back")).startsWith("[IMGPATH:]"));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.image).getVisibility());
	}

	@Test
	public void listViewGoesToTheTappedCard() {
		open(0);
		menu(viewer, "List view");
		noteListView cards = opened(viewer, noteListView.class);
		assertEquals(9, rows(cards.getListView(), R.id.cardListFront).size());
		tapRow(cards.getListView(), 4);
		back(viewer, cards);
		assertEquals("5/9", number());
		assertEquals(s(R.string.i5), text());
	}

	@Test
	public void searchListsMatchesAndGoesToTheTappedOne() {
		ActivityController<NotePackViewer> c = Robolectric.buildActivity(NotePackViewer.class,
				new Intent(slave, NotePackViewer.class).putExtra("name", "Instructions (Click Me)")).setup();
		viewer = c.get();
		c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "swipe"));
		noteListView results = opened(viewer, noteListView.class);
		assertEquals("Results for \"swipe\"", ((TextView) results.findViewById(R.id.search_result_label)).getText().toString());
		assertEquals(1, rows(results.getListView(), R.id.cardListFront).size());
		results.findViewById(R.id.clear_search).performClick();
		assertEquals(9, rows(results.getListView(), R.id.cardListFront).size());
		assertEquals("All cards", ((TextView) results.findViewById(R.id.search_result_label)).getText().toString());
		results.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "undo"));
		assertEquals(1, rows(results.getListView(), R.id.cardListFront).size());
		tapRow(results.getListView(), 0);
		back(viewer, results);
		assertEquals(s(R.string.i6), text());
	}

	@Test
	public void shuffleAndUnshuffleInTheViewer() {
		open(0);
		menu(viewer, "Shuffle");
		assertEquals("Shuffle -- Instructions (Click Me)", toast());
		menu(viewer, "Unshuffle");
		assertEquals("Unshuffle -- Instructions (Click Me)", toast());
		assertEquals(s(R.string.i1), text());
	}

	@Test
	public void knownCardsAreSkippedAndAllKnownCloses() {
		Preferences pref = new Preferences(slave);
		pref.include_known = false;
		pref.commit(slave);
		open(0);
		viewer.findViewById(R.id.KnownButton).performClick();
		assertEquals("1/8", number());
		assertEquals(s(R.string.i2), text());
		back(slave, viewer);
		open(1);
		viewer.findViewById(R.id.KnownButton).performClick();
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Congratulations, you know all of the cards in this pack!\n"
				+ " There are no cards to display. Change your preferences to see the known cards. "));
		assertTrue(viewer.isFinishing());
	}
}
