/*
 * Runs NotesDBAdapter on Robolectric's database. Each test starts from a pack whose name holds an
 * apostrophe and double quotes, which must pass through SQL unchanged, with cards a, b and c in
 * that order.
 */
package com.zaldavik.flashcards.free;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class NotesDBAdapterTest {
	NotesDBAdapter db;
	String pack;

	@Before
	public void open() {
		db = new NotesDBAdapter(RuntimeEnvironment.getApplication()).open();
		// createNotePack supplies card a; b and c follow at positions 2 and 3.
		pack = db.createNotePack("Tom's \"words\"", "a", "alpha", 0);
		db.createNote(pack, "b", "beta");
		db.createNote(pack, "c", "gamma");
	}

	/**
	 * Joins one column with a comma after each value and closes the cursor; the pack row's empty
	 * front gives a leading comma.
	 */
	static String column(Cursor c, String name) {
		StringBuilder s = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			s.append(c.getString(c.getColumnIndexOrThrow(name))).append(',');
		}
		c.close();
		return s.toString();
	}

	@Test
	public void packNamesStayUnique() {
		assertEquals("Tom's \"words\"", pack);
		assertEquals("Tom's \"words\" (2)", db.createNotePack(pack));
		db.createNotePack("Other");
		// "Other" renamed onto the taken name, whose "(2)" is taken too, becomes the "(3)" name.
		db.updateNotePack("Other", pack);
		assertEquals("Tom's \"words\",Tom's \"words\" (2),Tom's \"words\" (3),", column(db.fetchNotePacks(), "packName"));
	}

	@Test
	public void unshuffleRestoresTheOrderAndNewCardsGoLast() {
		Cursor c = db.fetchAllNotesInPack(pack, false);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			db.randomPosition(c.getLong(c.getColumnIndexOrThrow("_id")));
		}
		// Added after the shuffle, d still goes last, one above the highest shuffled position.
		db.createNote(pack, "d", "delta");
		assertTrue(column(db.fetchAllNotesInPack(pack), "front").matches(",[abc],[abc],[abc],d,"));
		c = db.fetchAllNotesInPack(pack);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			db.originalPosition(c.getLong(c.getColumnIndexOrThrow("_id")));
		}
		assertEquals(",a,b,c,d,", column(db.fetchAllNotesInPack(pack), "front"));
	}

	@Test
	public void infoCountsKnownCardsAndTheFilterHidesThem() {
		Cursor c = db.fetchAllNotesInPack(pack, false);
		c.moveToFirst();
		// The first card is a, so a is hidden below.
		db.setKnown(c.getLong(c.getColumnIndexOrThrow("_id")), true);
		db.setInfo(pack);
		assertEquals("1/3 cards known", db.getInfo(pack));
		assertEquals(",b,c,", column(db.fetchAllNotesInPack(pack, true, false), "front"));
		db.setPackKnown(pack, false);
		db.setInfo(pack);
		assertEquals("0/3 cards known", db.getInfo(pack));
	}

	@Test
	public void searchMatchesEitherSideWithinThePack() {
		db.createNotePack("Other", "alphabet", "x", 0);
		// "PHA" matches a's back "alpha" whatever the case, and "gam" matches c's back; the other
		// pack's "alphabet" is never searched.
		assertEquals("a,c,", column(db.search(pack, "PHA", false), "front") + column(db.search(pack, "gam", false), "front"));
		assertEquals(",a,", column(db.search(pack, "alpha", true), "front"));
		assertEquals("", column(db.search(pack, "zeta", false), "front"));
	}

	@Test
	public void aRandomCardIsNeverThePacksOwnRow() {
		// Twenty draws from three cards would very likely turn up the pack row if it could be
		// drawn.
		for (int i = 0; i < 20; i++) {
			Cursor c = db.fetchRandomCard(pack);
			assertTrue(c.getInt(c.getColumnIndexOrThrow("position")) > 0);
			c.close();
		}
	}
}
