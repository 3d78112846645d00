/*
 * Drives NoteSlave under Robolectric through the helpers in Screens. Each test starts from a fresh
 * setup holding two packs: the nine-card help pack and "Packs from the web". Tests act through the
 * list, the options and context menus and dialogs. They then check the rows shown, toasts and
 * started activities, or the store, read back through a second NotesDBAdapter on the same
 * database. Entries are found by their shown text, so changing a string changes what these tests
 * reach.
 */
package com.zaldavik.flashcards.free;

import static com.zaldavik.flashcards.free.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The pack list, from NoteSlave's own list, menus, long presses and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PackListTest {
	/**
	 * The help pack's name, the first row of a fresh list.
	 */
	static final String HELP = "Instructions (Click Me)";
	ActivityController<NoteSlave> controller;
	NoteSlave slave;
	ListView list;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(NoteSlave.class).setup();
		slave = controller.get();
		list = slave.findViewById(R.id.notePackList);
	}

	List<String> names() {
		return rows(list, R.id.notePackText);
	}

	@Test
	public void tapOpensThePackInTheViewer() {
		tapRow(list, 0);
		NotePackViewer viewer = opened(slave, NotePackViewer.class);
		assertEquals(slave.getString(R.string.i1), ((TextView) viewer.findViewById(R.id.text)).getText().toString());
		// Card 1 of 9: the viewer opens on the first card's front.
		assertEquals("1/9", ((TextView) viewer.findViewById(R.id.number_label)).getText().toString());
	}

	@Test
	public void addedPackIsKeptWhenSavedAndRemovedWhenBackedOutOf() {
		menu(slave, "Add a pack");
		editNotePackView editor = opened(slave, editNotePackView.class);
		// The editor proposes this name for a new pack.
		assertEquals("New Pack", ((EditText) editor.findViewById(R.id.nameText)).getText().toString());
		((EditText) editor.findViewById(R.id.nameText)).setText("Verbs");
		editor.findViewById(R.id.submitNotePack).performClick();
		// The pack is kept after submit; the toast and the third row show it.
		back(slave, editor);
		assertEquals("Pack added", toast());
		assertEquals(Arrays.asList(HELP, "Packs from the web", "Verbs"), names());

		// Backing out of a new pack without submitting leaves the list as it was.
		menu(slave, "Add a pack");
		back(slave, opened(slave, editNotePackView.class));
		assertEquals(Arrays.asList(HELP, "Packs from the web", "Verbs"), names());
	}

	@Test
	public void renameRefusesABlankName() {
		contextMenu(slave, list, 1, "Edit pack name");
		editNotePackView editor = opened(slave, editNotePackView.class);
		((EditText) editor.findViewById(R.id.nameText)).setText("  ");
		// Only spaces count as blank, so the editor refuses and stays open.
		editor.findViewById(R.id.submitNotePack).performClick();
		assertEquals("You can not have a blank pack name", toast());
		assertFalse(editor.isFinishing());
		((EditText) editor.findViewById(R.id.nameText)).setText("Web");
		editor.findViewById(R.id.submitNotePack).performClick();
		back(slave, editor);
		// Row 1, "Packs from the web", now carries the new name.
		assertEquals(Arrays.asList(HELP, "Web"), names());
	}

	@Test
	public void detailsShowTheNameAndInfo() {
		contextMenu(slave, list, 0, "View pack details");
		assertEquals(HELP, shadowOf(dialog()).getTitle().toString());
		// The message is the pack's stored info.
		assertEquals("0/9 cards known", shadowOf(dialog()).getMessage().toString());
	}

	/**
	 * Lists the fronts in view order with a bar after each; the pack row's empty front makes the
	 * string start with a bar.
	 */
	String order(String pack) {
		NotesDBAdapter db = new NotesDBAdapter(slave).open();
		Cursor c = db.fetchAllNotesInPack(pack);
		StringBuilder s = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			s.append(c.getString(c.getColumnIndexOrThrow("front"))).append('|');
		}
		return s.toString();
	}

	@Test
	public void shuffleAndUnshuffle() {
		String original = order(HELP);
		contextMenu(slave, list, 0, "Shuffle");
		String shuffled = order(HELP);
		// The pack row stays first after a shuffle.
		assertTrue(shuffled.startsWith("|"));
		// Sorting both strings' characters shows the same cards came back, only reordered.
		char[] a = original.toCharArray(), b = shuffled.toCharArray();
		Arrays.sort(a);
		Arrays.sort(b);
		assertArrayEquals(a, b);
		Cursor c = new NotesDBAdapter(slave).open().fetchAllNotesInPack(HELP, false);
		boolean moved = false;
		// The text order can come out unchanged by chance, so the test also needs at least one
		// card whose position moved off its originalPosition.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			moved |= c.getLong(c.getColumnIndexOrThrow("position")) != c.getLong(c.getColumnIndexOrThrow("originalPosition"));
		}
		assertTrue(moved);
		contextMenu(slave, list, 0, "Unshuffle");
		// Unshuffle gives back the adding order exactly.
		assertEquals(original, order(HELP));
	}

	@Test
	public void markAllUnknownUpdatesInfoAndProgress() {
		NotesDBAdapter db = new NotesDBAdapter(slave).open();
		// The store is changed directly, and fillData redraws the list from it.
		db.setPackKnown(HELP, true);
		db.setInfo(HELP);
		slave.fillData();
		ImageView progress = list.getAdapter().getView(0, null, list).findViewById(R.id.pack_progress);
		// With all nine cards known the progress drawable is expected at level 8, and at 0 after
		// marking all unknown.
		assertEquals(8, progress.getDrawable().getLevel());
		contextMenu(slave, list, 0, "Mark all unknown");
		assertEquals("0/9 cards known", rows(list, R.id.notePackInfo).get(0));
		progress = list.getAdapter().getView(0, null, list).findViewById(R.id.pack_progress);
		assertEquals(0, progress.getDrawable().getLevel());
	}

	@Test
	public void switchFrontBackShowsBacksFirst() {
		contextMenu(slave, list, 0, "Switch front/back");
		// The switch is stored in Preferences.reversed_packs, and the viewer then opens on the
		// back.
		assertTrue(new Preferences(slave).reversed_packs.contains(HELP));
		tapRow(list, 0);
		NotePackViewer viewer = opened(slave, NotePackViewer.class);
		assertEquals(slave.getString(R.string.i1_b), ((TextView) viewer.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void aPackWithACommaSwitchesBothWays() {
		// A comma in the name must not stop the switch working both ways; the new pack is row 2,
		// after the two initial ones.
		new NotesDBAdapter(slave).open().createNotePack("Dates, months");
		slave.fillData();
		contextMenu(slave, list, 2, "Switch front/back");
		tapRow(list, 2);
		assertTrue(shadowOf(slave).getNextStartedActivityForResult().intent.getBooleanExtra("isReversed", false));
		// Pausing and resuming the list between the switches; the second must turn reversal off.
		controller.pause().resume();
		contextMenu(slave, list, 2, "Switch front/back");
		tapRow(list, 2);
		assertFalse(shadowOf(slave).getNextStartedActivityForResult().intent.getBooleanExtra("isReversed", true));
	}

	@Test
	public void deleteAndClearAskFirst() {
		contextMenu(slave, list, 1, "Delete pack");
		// Cancelling keeps both packs.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, names().size());
		contextMenu(slave, list, 1, "Delete pack");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(HELP), names());
		assertEquals("Pack deleted", toast());
		// Clearing empties the list, the help pack included.
		menu(slave, "Clear all packs");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, names().size());
	}

	@Test
	public void instructionsAreAddedAgainUnderUniqueNames() {
		menu(slave, "Instructions");
		// The help packs come again under "(2)" names, since the first ones still exist.
		assertEquals(Arrays.asList(HELP, "Packs from the web", HELP + " (2)", "Packs from the web (2)"), names());
	}

	@Test
	public void aboutShowsTheDialog() {
		menu(slave, "About");
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("ZaldaVik: Flash Cards"));
	}

	@Test
	public void backupWritesEveryPackOrToastsWithoutStorage() throws Exception {
		// With storage mounted, backup writes one file per pack under SD_ROOT.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowToast.reset();
		menu(slave, "Backup");
		assertEquals("backup finished", awaitToast());
		List<String> lines = Files.readAllLines(new File(NotesDBAdapter.SD_ROOT + HELP + ".txt").toPath());
		// One tab-separated line per card, the pack row left out.
		assertEquals(9, lines.size());
		assertEquals(slave.getString(R.string.i1) + "\t" + slave.getString(R.string.i1_b), lines.get(0));
		assertTrue(new File(NotesDBAdapter.SD_ROOT + "Packs from the web.txt").isFile());

		// Without storage an error toast is expected instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowToast.reset();
		menu(slave, "Backup");
		awaitToast();
		assertTrue(ShadowToast.showedToast("Error: You need an SD card to backup"));
	}

	@Test
	public void preferencesAreSavedAndUsedByTheViewer() {
		Preferences html = new Preferences(slave);
		// Set beforehand and not touched on the screen, html_mode must survive the save.
		html.html_mode = true;
		html.commit(slave);
		menu(slave, "Preferences");
		EditPreferencesActivity prefs = opened(slave, EditPreferencesActivity.class);
		((Spinner) prefs.findViewById(R.id.text_size_spinner)).setSelection(3);
		((Spinner) prefs.findViewById(R.id.text_color_spinner)).setSelection(1);
		((CheckBox) prefs.findViewById(R.id.show_source)).setChecked(false);
		((CheckBox) prefs.findViewById(R.id.wrap)).setChecked(false);
		Spinner font = prefs.findViewById(R.id.font_chooser_spinner);
		// The second font is refused: the spinner returns to 0 with a toast, and no font is saved.
		font.setSelection(1);
		idle();
		assertEquals(0, font.getSelectedItemPosition());
		assertTrue(toast().contains("restricted to the default font"));
		((Button) prefs.findViewById(R.id.save_prefs)).performClick();
		back(slave, prefs);

		Preferences saved = new Preferences(slave);
		assertEquals(3, saved.text_size);
		assertFalse(saved.show_pack_source);
		assertFalse(saved.wrap_cards);
		assertEquals("", saved.font_to_use);
		assertTrue(saved.html_mode);
		tapRow(list, 0);
		TextView text = opened(slave, NotePackViewer.class).findViewById(R.id.text);
		// Text size index 3 is expected to give 42 sp; dividing the size in pixels by one sp in
		// pixels gives the sp value.
		assertEquals(42, text.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
				slave.getResources().getDisplayMetrics()), 0.01);
		// Colour index 1 is red.
		assertEquals(android.graphics.Color.RED, text.getCurrentTextColor());
	}
}
