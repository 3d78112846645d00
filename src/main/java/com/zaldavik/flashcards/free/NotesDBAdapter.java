/*
 * Keeps every pack and card in one SQLite table: a pack's rows share packName, its own row sits at
 * position 0 and holds the pack's info text, source id and editable flag, and its cards follow in
 * position order. Callers must call open() before anything else. After known flags change they
 * must call setInfo so the stored count stays current. The sync half sends dirty packs to the
 * app's own server and replaces them with its answer. It also imports Quizlet sets and StudyStack
 * stacks as read-only packs, tagged by the negative webIds -1 and -2.
 */
package com.zaldavik.flashcards.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

/**
 * The store of packs and cards. A pack is the rows sharing a packName: its own row sits at
 * position 0 (the viewer's blank card; its back holds the pack's info, its webId the pack's
 * source, its editable the whole pack's), the cards follow in position order. originalPosition
 * keeps the order the cards were added in, so a shuffle can be undone.
 */
public class NotesDBAdapter {
	/**
	 * Computed once when the class loads; backups and images go under this folder of external
	 * storage, and the tests read their files from it.
	 */
	static final String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flashcards/";

	// The services' addresses are read from these system properties when a call is made.
	public static final String SYNC_URL = "flashcards.sync.url";
	/**
	 * A built-in default is used for each one when its property is unset.
	 */
	public static final String QUIZLET_AUTH_URL = "flashcards.quizlet.auth.url";
	public static final String QUIZLET_API_URL = "flashcards.quizlet.api.url";
	public static final String STUDYSTACK_URL = "flashcards.studystack.url";
	/**
	 * Sent both when asking for the authorisation code and when trading it for a token; under
	 * OAuth the two must match, so both calls read this one constant.
	 */
	static final String QUIZLET_REDIRECT = "zaldavik-flashcards://quizlet";

	private static final String TABLE = "notes";
	/**
	 * Rows sort by position, and _id breaks ties, which a shuffle can create because random
	 * positions may collide.
	 */
	private static final String ORDER = "position, _id";

	private final DatabaseHelper mDbHelper;
	/**
	 * Null until open(); every query and write below needs open() first.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Shared by the shuffle and by the OAuth state value.
	 */
	private final Random random = new Random();

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "flashcards.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// known and dirty start at 0 and editable at 1 unless a caller sets them; position and
			// originalPosition have no default, so every insert must give both.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "packName TEXT NOT NULL, front TEXT NOT NULL, back TEXT NOT NULL, "
					+ "known INTEGER NOT NULL DEFAULT 0, webId INTEGER NOT NULL DEFAULT 0, "
					+ "editable INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, "
					+ "position INTEGER NOT NULL, originalPosition INTEGER NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public NotesDBAdapter(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	public NotesDBAdapter open() {
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/** Wipes every pack. */
	public void reCreate() {
		// Deletes the rows only; the table stays, and AUTOINCREMENT keeps _id values rising past
		// the deleted ones.
		mDb.delete(TABLE, null, null);
	}

	/** Ends a transaction that a failed sync left open on this thread, if there is one. */
	public void endTransaction() {
		// Checking first lets this be called after any sync attempt, whether or not it reached
		// beginTransaction.
		if (mDb.inTransaction()) {
			mDb.endTransaction();
		}
	}

	public Cursor fetchNotePacks() {
		// Only pack rows sit at position 0, so this gives one row per pack, oldest first.
		return mDb.query(TABLE, null, "position=0", null, null, null, "_id");
	}

	public Cursor fetchAllNotes() {
		return mDb.query(TABLE, null, null, null, null, null, null);
	}

	public Cursor fetchAllNotesInPack(String pack) {
		// Both the pack row and known cards are included.
		return fetchAllNotesInPack(pack, true, true);
	}

	public Cursor fetchAllNotesInPack(String pack, boolean withBlank) {
		return fetchAllNotesInPack(pack, withBlank, true);
	}

	public Cursor fetchAllNotesInPack(String pack, boolean withBlank, boolean includeKnown) {
		// The known filter never hides the pack row, so with withBlank the viewer always gets its
		// blank card; e.g. with card a known, (pack, true, false) yields the pack row, b, c.
		String where = "packName=?" + (withBlank ? "" : " AND position>0")
				+ (includeKnown ? "" : " AND (known=0 OR position=0)");
		return mDb.query(TABLE, null, where, new String[] { pack }, null, null, ORDER);
	}

	public Cursor fetchNote(long id) {
		// Moved to the first row so callers can read columns at once; an unknown id gives an empty
		// cursor, which deleteNote checks with getCount.
		Cursor c = mDb.query(TABLE, null, "_id=?", new String[] { Long.toString(id) }, null, null, null);
		c.moveToFirst();
		return c;
	}

	public Cursor fetchRandomCard(String pack) {
		// SQLite orders the pack's cards randomly and the limit keeps one; position>0 leaves out
		// the pack row, and a pack with no cards gives an empty cursor.
		Cursor c = mDb.query(TABLE, null, "packName=? AND position>0", new String[] { pack }, null, null,
				"RANDOM()", "1");
		c.moveToFirst();
		return c;
	}

	public Cursor search(String pack, String query, boolean withBlank) {
		// Wrapped in % so the text matches anywhere in a side; SQLite's LIKE ignores ASCII case,
		// so "PHA" finds "alpha".
		String like = "%" + query + "%";
		// The pack row's clause sits outside the text match, so with withBlank it joins the result
		// whatever it holds; packName=? keeps other packs' cards out.
		return mDb.query(TABLE, null, "packName=? AND ((position>0 AND (front LIKE ? OR back LIKE ?))"
				+ (withBlank ? " OR position=0)" : ")"), new String[] { pack, like, like }, null, null, ORDER);
	}

	private String uniquePackName(String name) {
		String unique = name;
		// Each try appends n to the first name, not to the last try: if "Verbs" and "Verbs (2)"
		// exist, "Verbs" becomes "Verbs (3)".
		for (int n = 2; DatabaseUtils.queryNumEntries(mDb, TABLE, "packName=?", new String[] { unique }) > 0; n++) {
			unique = name + " (" + n + ")";
		}
		return unique;
	}

	/** Adds the pack's own row under a free name and returns that name. */
	private String insertPackRow(String name, int webId, int editable) {
		// The name may change here, so callers must use the returned name.
		name = uniquePackName(name);
		ContentValues v = new ContentValues();
		v.put("packName", name);
		v.put("front", "");
		v.put("back", "");
		v.put("webId", webId);
		// createNote copies this editable into every card added to the pack later.
		v.put("editable", editable);
		v.put("position", 0);
		v.put("originalPosition", 0);
		mDb.insert(TABLE, null, v);
		return name;
	}

	/** A new pack with a placeholder card; the pack is dirty, so the next sync sends it up. */
	public String createNotePack(String name) {
		// Made unique here so the placeholder card's text uses the final name; the second check in
		// insertPackRow then finds that name free.
		name = uniquePackName(name);
		// The card is stored with dirty 0; marking the pack row dirty below is enough, since sync
		// picks any pack holding a dirty row.
		createNotePack(name, name + "'s first Note", "", 0);
		makePackDirty(name);
		return name;
	}

	public String createNotePack(String name, String front, String back, int webId) {
		name = insertPackRow(name, webId, 1);
		// A negative webId (an import's source) is passed on to the card; any other value leaves
		// the card at 0. Position 0 appends it, so it becomes card 1.
		createNote(name, front, back, 0, webId < 0 ? webId : 0, 0, 0);
		setInfo(name);
		return name;
	}

	public long createNote(String pack, String front, String back) {
		return createNote(pack, front, back, 0, 0);
	}

	public long createNote(String pack, String front, String back, int known, int webId) {
		return createNote(pack, front, back, known, webId, 1, 0);
	}

	/**
	 * Adds a card to the pack; it takes the pack's editable. dirty 1 marks it for the next sync; a
	 * position of 0 or less puts it after the pack's last card.
	 */
	public long createNote(String pack, String front, String back, int known, int webId, int dirty, int position) {
		// One query reads the pack's highest position and originalPosition, counting the pack row,
		// plus the pack row's editable through a subquery. With only the pack row both maxima are
		// 0, so the first card gets 1 and 1.
		Cursor c = mDb.rawQuery("SELECT MAX(position), MAX(originalPosition), "
				+ "(SELECT editable FROM " + TABLE + " WHERE packName=? AND position=0) FROM " + TABLE
				+ " WHERE packName=?", new String[] { pack, pack });
		c.moveToFirst();
		ContentValues v = new ContentValues();
		v.put("packName", pack);
		v.put("front", front);
		v.put("back", back);
		v.put("known", known);
		v.put("webId", webId);
		v.put("dirty", dirty);
		// With no pack row the subquery is null and the card is editable.
		v.put("editable", c.isNull(2) ? 1 : c.getInt(2));
		// After a shuffle the highest position can be near Integer.MAX_VALUE / 2, and max + 1
		// still puts the new card last; a given position above 0 is used as it is.
		v.put("position", position > 0 ? position : c.getLong(0) + 1);
		// originalPosition follows the highest earlier one whatever the shuffle did, so
		// unshuffling gives adding order; e.g. a, b, c hold 1, 2, 3 and a new d gets 4.
		v.put("originalPosition", c.getLong(1) + 1);
		c.close();
		return mDb.insert(TABLE, null, v);
	}

	public void updateNote(long id, String pack, String front, String back) {
		ContentValues v = new ContentValues();
		v.put("front", front);
		v.put("back", back);
		// A dirty card is enough for sync, which selects any pack holding a dirty row.
		v.put("dirty", 1);
		mDb.update(TABLE, v, "_id=?", new String[] { Long.toString(id) });
	}

	/** Removes a card; its pack is made dirty so that the sync sends the pack without it. */
	public void deleteNote(long id) {
		Cursor c = fetchNote(id);
		// An unknown id deletes nothing and marks no pack.
		if (c.getCount() > 0) {
			String pack = c.getString(c.getColumnIndexOrThrow("packName"));
			mDb.delete(TABLE, "_id=?", new String[] { Long.toString(id) });
			// The card is gone, so only the pack row can carry the dirty mark that makes sync
			// resend the pack.
			makePackDirty(pack);
		}
		c.close();
	}

	public void setKnown(long id, boolean known) {
		ContentValues v = new ContentValues();
		v.put("known", known ? 1 : 0);
		// The pack's count in its row is not updated here; callers call setInfo afterwards.
		v.put("dirty", 1);
		mDb.update(TABLE, v, "_id=?", new String[] { Long.toString(id) });
	}

	public void setPackKnown(String pack, boolean known) {
		ContentValues v = new ContentValues();
		v.put("known", known ? 1 : 0);
		v.put("dirty", 1);
		// position>0 leaves the pack row's known at 0.
		mDb.update(TABLE, v, "packName=? AND position>0", new String[] { pack });
	}

	public void updateNotePack(String oldName, String newName) {
		ContentValues v = new ContentValues();
		// Every row of the pack, its own row included, takes the new name, made unique first:
		// renaming "Other" to a taken name whose "(2)" is also taken stores the "(3)" name.
		v.put("packName", uniquePackName(newName));
		mDb.update(TABLE, v, "packName=?", new String[] { oldName });
		// Read back from the values, since uniquePackName may have changed the name.
		makePackDirty(v.getAsString("packName"));
	}

	public void deleteNotePack(String pack) {
		// The pack row goes with the cards, so the pack leaves fetchNotePacks too.
		mDb.delete(TABLE, "packName=?", new String[] { pack });
	}

	public void makePackDirty(String pack) {
		ContentValues v = new ContentValues();
		v.put("dirty", 1);
		mDb.update(TABLE, v, "packName=? AND position=0", new String[] { pack });
	}

	/** Moves a card to a random place among the pack's cards; the pack's own row stays first. */
	public void randomPosition(long id) {
		ContentValues v = new ContentValues();
		// A value from 1 to Integer.MAX_VALUE / 2, never 0, so a card never takes the pack row's
		// place; equal values fall back to _id order.
		v.put("position", 1 + random.nextInt(Integer.MAX_VALUE / 2));
		// position>0 keeps the pack row in place if its id is passed.
		mDb.update(TABLE, v, "_id=? AND position>0", new String[] { Long.toString(id) });
	}

	public void originalPosition(long id) {
		// On the pack row this writes 0 again, as its originalPosition is 0, so callers may loop
		// over a whole pack including it.
		mDb.execSQL("UPDATE " + TABLE + " SET position=originalPosition WHERE _id=?", new Object[] { id });
	}

	/** Stores "known/total cards known" as the pack's info. */
	public void setInfo(String pack) {
		// Both counts skip the pack row; e.g. three cards with one known store "1/3 cards known".
		long total = DatabaseUtils.queryNumEntries(mDb, TABLE, "packName=? AND position>0", new String[] { pack });
		long known = DatabaseUtils.queryNumEntries(mDb, TABLE, "packName=? AND position>0 AND known=1",
				new String[] { pack });
		ContentValues v = new ContentValues();
		v.put("back", known + "/" + total + " cards known");
		mDb.update(TABLE, v, "packName=? AND position=0", new String[] { pack });
	}

	public String getInfo(String pack) {
		return DatabaseUtils.stringForQuery(mDb, "SELECT back FROM " + TABLE + " WHERE packName=? AND position=0",
				new String[] { pack });
	}

	/** Writes the pack's cards, a "front TAB back" line each, to SD_ROOT/pack.txt. */
	public void savePack(String pack) throws IOException {
		// Stops before touching files when external storage is not mounted; the IOException has no
		// message, so callers give their own text.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new IOException();
		}
		new File(SD_ROOT).mkdirs();
		// A slash would name a subfolder, so it becomes a dash; a file of the same name is
		// overwritten.
		Writer w = new OutputStreamWriter(new FileOutputStream(SD_ROOT + pack.replace('/', '-') + ".txt"), "UTF-8");
		// Cards only, in current position order, shuffled or not.
		Cursor c = fetchAllNotesInPack(pack, false);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			w.write(c.getString(c.getColumnIndexOrThrow("front")) + "\t" + c.getString(c.getColumnIndexOrThrow("back")) + "\n");
		}
		c.close();
		w.close();
	}

	/** Writes the bitmap as a JPEG under SD_ROOT and returns its full path. */
	public String saveImage(Bitmap bitmap, String fileName) throws IOException {
		new File(SD_ROOT).mkdirs();
		String path = SD_ROOT + fileName.replace('/', '-');
		OutputStream out = new FileOutputStream(path);
		// Quality 90 on the JPEG scale of 0 to 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return path;
	}

	public static Typeface getTypeface(String path) {
		try {
			// Null when the path is not a file or createFromFile throws.
			return new File(path).isFile() ? Typeface.createFromFile(path) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---- sync ----

	private static String encode(String s) throws IOException {
		// A null field is sent as an empty value.
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	/** GET, or POST of the form when there is one; an answer of 400 or more throws its text. */
	private static String http(String url, String form, String token) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts in milliseconds: 15 seconds to connect, 60 to read.
		con.setConnectTimeout(15000);
		con.setReadTimeout(60000);
		if (token != null) {
			con.setRequestProperty("Authorization", "Bearer " + token);
		}
		if (form != null) {
			// Writing a body makes HttpURLConnection send a POST.
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		int code = con.getResponseCode();
		// For error statuses the body comes from the error stream, which can be null; the loop
		// then reads nothing.
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		con.disconnect();
		if (code >= 400) {
			// The status and error body become the message, e.g. "401 " followed by the server's
			// text.
			throw new IOException(code + " " + body.toString("UTF-8"));
		}
		return body.toString("UTF-8");
	}

	/** Stores a pack that came from a server: its cards are not dirty, and each keeps its id. */
	private void storePack(String name, int webId, int editable, JSONArray cards, String frontKey, String backKey)
			throws JSONException {
		name = insertPackRow(name, webId, editable);
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			// Cards from the app's server (webId > 0) keep their server id; imported cards carry
			// the source's negative webId, which replaceImports deletes by. known is 0 when
			// absent.
			createNote(name, card.getString(frontKey), card.getString(backKey), card.optInt("known"),
					webId > 0 ? card.getInt("id") : webId, 0, 0);
		}
		setInfo(name);
	}

	/** Stores each pack of the array read-only, replacing an earlier import of it from the same source. */
	private void replaceImports(JSONArray packs, String nameKey, String cardsKey, int webId, String frontKey,
			String backKey) throws JSONException {
		// All packs of one import commit together; a throw leaves the transaction open, and
		// endTransaction() then ends it without committing.
		mDb.beginTransaction();
		for (int i = 0; i < packs.length(); i++) {
			JSONObject pack = packs.getJSONObject(i);
			// Only rows with this name and this source id go, so a local pack of the same name
			// stays and the import is stored under a suffixed name.
			mDb.delete(TABLE, "packName=? AND webId=?", new String[] { pack.getString(nameKey), Integer.toString(webId) });
			// editable 0 makes every card of the import read-only.
			storePack(pack.getString(nameKey), webId, 0, pack.getJSONArray(cardsKey), frontKey, backKey);
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}

	/**
	 * Sends the packs holding dirty rows to the app's own server; they and the account's packs
	 * already here are replaced by the account's packs as the server answers them.
	 */
	public String sync(String username, String password) throws IOException, JSONException {
		JSONArray up = new JSONArray();
		// Pack rows of local (webId 0) and server (webId > 0) packs, imports left out, whose pack
		// holds at least one dirty row.
		Cursor packs = mDb.query(TABLE, null, "position=0 AND webId>=0 AND packName IN (SELECT packName FROM "
				+ TABLE + " WHERE dirty=1)", null, null, null, "_id");
		for (packs.moveToFirst(); !packs.isAfterLast(); packs.moveToNext()) {
			String name = packs.getString(packs.getColumnIndexOrThrow("packName"));
			JSONArray cards = new JSONArray();
			Cursor c = fetchAllNotesInPack(name, false);
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// Each card's webId goes as its id, 0 for cards made here.
				cards.put(new JSONObject().put("id", c.getInt(c.getColumnIndexOrThrow("webId")))
						.put("front", c.getString(c.getColumnIndexOrThrow("front")))
						.put("back", c.getString(c.getColumnIndexOrThrow("back")))
						.put("known", c.getInt(c.getColumnIndexOrThrow("known"))));
			}
			c.close();
			up.put(new JSONObject().put("id", packs.getInt(packs.getColumnIndexOrThrow("webId")))
					.put("name", name).put("cards", cards));
		}
		packs.close();

		String answer = http(System.getProperty(SYNC_URL, "http://www.flashcards.example/sync"), "username="
				+ encode(username) + "&password=" + encode(password) + "&packs=" + encode(up.toString()), null);
		// The answer is fetched and parsed before any local change, so a network or JSON error
		// leaves the store as it was.
		JSONArray down = new JSONObject(answer).getJSONArray("packs");

		mDb.beginTransaction();
		for (int i = 0; i < up.length(); i++) {
			// The packs just sent are dropped; the answer carries them back.
			deleteNotePack(up.getJSONObject(i).getString("name"));
		}
		// Every pack whose own row has a server id goes too; imports and local packs that were not
		// dirty remain.
		mDb.delete(TABLE, "packName IN (SELECT packName FROM " + TABLE + " WHERE position=0 AND webId>0)", null);
		for (int i = 0; i < down.length(); i++) {
			JSONObject p = down.getJSONObject(i);
			// Server packs are stored editable, with their own and their cards' server ids, and
			// not dirty.
			storePack(p.getString("name"), p.getInt("id"), 1, p.getJSONArray("cards"), "front", "back");
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		// E.g. "Sync finished: 2 packs sent, 3 packs received".
		return "Sync finished: " + up.length() + " packs sent, " + down.length() + " packs received";
	}

	/** Opens the browser on Quizlet's authorisation page; returns the state that the redirect must carry. */
	public int getQuizletAuthCode(Activity activity) {
		// Never negative; the caller keeps it to compare with the state the redirect carries.
		int state = random.nextInt(Integer.MAX_VALUE);
		Uri uri = Uri.parse(System.getProperty(QUIZLET_AUTH_URL, "https://quizlet.com/authorize")).buildUpon()
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", NoteSlave.CLIENT_ID)
				.appendQueryParameter("scope", "read")
				.appendQueryParameter("state", Integer.toString(state))
				.appendQueryParameter("redirect_uri", QUIZLET_REDIRECT).build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		return state;
	}

	/** Trades the code for a token, then imports the user's sets as read-only packs. */
	public void continueQuizletSync(String code) throws IOException, JSONException {
		String api = System.getProperty(QUIZLET_API_URL, "https://api.quizlet.com");
		// Posts the code and gets a token object holding access_token and user_id.
		JSONObject token = new JSONObject(http(api + "/oauth/token", "grant_type=authorization_code&code="
				+ encode(code) + "&redirect_uri=" + encode(QUIZLET_REDIRECT) + "&client_id=" + encode(NoteSlave.CLIENT_ID), null));
		// Gets the user's sets with the token as bearer; each set has a title and terms.
		JSONArray sets = new JSONArray(http(api + "/2.0/users/" + encode(token.getString("user_id")) + "/sets",
				null, token.getString("access_token")));
		// -1 marks these imports; each term gives the card's front and its definition the back.
		replaceImports(sets, "title", "terms", -1, "term", "definition");
	}

	/** Imports the user's StudyStack stacks as read-only packs. */
	public String studystackSync(String username, String password) throws IOException, JSONException {
		JSONArray stacks = new JSONObject(http(System.getProperty(STUDYSTACK_URL, "https://www.studystack.com/api/stacks"),
				"username=" + encode(username) + "&password=" + encode(password), null)).getJSONArray("stacks");
		// -2 marks these imports, so a re-import replaces only them.
		replaceImports(stacks, "name", "cards", -2, "front", "back");
		return stacks.length() + " stacks imported from StudyStack";
	}
}
