package com.zaldavik.flashcards.free;

import static com.zaldavik.flashcards.free.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldavik.flashcards.stub.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** Sync from the pack list's menu, against the replacement servers on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	static final String HELP = "Instructions (Click Me) | ", WEB = "Packs from the web | ";
	ReplacementServer server;
	NoteSlave slave;

	@Before
	public void start() throws Exception {
		server = new ReplacementServer();
		server.pointAppHere();
		slave = Robolectric.buildActivity(NoteSlave.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	List<String> packs(NoteSlave s) {
		return rows((ListView) s.findViewById(R.id.notePackList), R.id.notePackText, R.id.notePackSource);
	}

	String sync(String username, String password, int source) throws Exception {
		menu(slave, "Sync");
		syncView window = opened(slave, syncView.class);
		((Spinner) window.findViewById(R.id.sourceSpinner)).setSelection(source);
		((EditText) window.findViewById(R.id.username)).setText(username);
		((EditText) window.findViewById(R.id.password)).setText(password);
		window.findViewById(R.id.login).performClick();
		ShadowToast.reset();
		back(slave, window);
		return source == 1 ? null : awaitToast();
	}

	@Test
	public void accountSyncSendsLocalPacksAndBringsTheAccountsPacks() throws Exception {
		server.addAccount("ana", "secret");
		server.addPack("ana", "Capitals", "France", "Paris", "Spain", "Madrid");
		menu(slave, "Add a pack");
		editNotePackView editor = opened(slave, editNotePackView.class);
		((EditText) editor.findViewById(R.id.nameText)).setText("Verbs");
		editor.findViewById(R.id.submitNotePack).performClick();
		back(slave, editor);

		assertEquals("Sync finished: 1 packs sent, 2 packs received", sync("ana", "secret", 0));
		assertEquals(Arrays.asList(HELP, WEB, "Capitals | ZaldaVik", "Verbs | ZaldaVik"), packs(slave));
		assertEquals("0/2 cards known", new NotesDBAdapter(slave).open().getInfo("Capitals"));
		assertEquals("Sync finished: 0 packs sent, 2 packs received", sync("ana", "secret", 0));
		assertEquals(4, packs(slave).size());
	}

	@Test
	public void wrongPasswordOrNoServerToastsAndKeepsTheList() throws Exception {
		server.addAccount("ana", "secret");
		assertEquals("java.io.IOException: 403 Wrong username or password", sync("ana", "nope", 0));
		assertEquals(Arrays.asList(HELP, WEB), packs(slave));
		server.stop();
		assertTrue(sync("ana", "secret", 0).startsWith("java.net.ConnectException"));
		assertEquals(Arrays.asList(HELP, WEB), packs(slave));
	}

	@Test
	public void studyStackImportsTheUsersStacks() throws Exception {
		server.addStudyStackUser("bo", "pw");
		server.addStack("bo", "Verbos", "ser", "to be", "tener", "to have");
		assertEquals("java.io.IOException: 403 Wrong username or password", sync("bo", "nope", 2));
		assertEquals("1 stacks imported from StudyStack", sync("bo", "pw", 2));
		assertEquals(Arrays.asList(HELP, WEB, "Verbos | StudyStack"), packs(slave));
		assertEquals("1 stacks imported from StudyStack", sync("bo", "pw", 2));
		assertEquals(3, packs(slave).size());
	}

	@Test
	public void quizletSignInRedirectsBackAndImportsReadOnlySets() throws Exception {
		server.signInQuizlet("cy");
		server.addQuizletSet("cy", "Animals", "perro", "dog", "gato", "cat");
		sync("", "", 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Uri auth = shadowOf(slave).getNextStartedActivity().getData();
		assertTrue(auth.toString().startsWith(server.url() + "/quizlet/authorize?"));
		assertEquals(NoteSlave.CLIENT_ID, auth.getQueryParameter("client_id"));
		assertEquals(new Preferences(slave).quizlet_state, auth.getQueryParameter("state"));

		HttpURLConnection browser = (HttpURLConnection) new URL(auth.toString()).openConnection();
		browser.setInstanceFollowRedirects(false);
		assertEquals(302, browser.getResponseCode());
		Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")));
		assertEquals(NoteSlave.class.getName(),
				slave.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
		ShadowToast.reset();
		slave = Robolectric.buildActivity(NoteSlave.class, redirect).setup().get();
		awaitToast();
		assertEquals(Arrays.asList(HELP, WEB, "Animals | Quizlet"), packs(slave));

		tapRow((ListView) slave.findViewById(R.id.notePackList), 2);
		NotePackViewer viewer = opened(slave, NotePackViewer.class);
		menu(viewer, "Edit this card");
		editNoteView editor = opened(viewer, editNoteView.class);
		assertEquals(slave.getString(R.string.quizlet_disclaimer),
				((TextView) editor.findViewById(R.id.uneditableReason)).getText().toString());
		assertFalse(editor.findViewById(R.id.frontText).isEnabled());
		back(viewer, editor);
		menu(viewer, "Add new card");
		assertEquals(slave.getString(R.string.quizlet_disclaimer), shadowOf(dialog()).getMessage().toString());
	}
}
