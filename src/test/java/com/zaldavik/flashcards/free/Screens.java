package com.zaldavik.flashcards.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens as a user would: menus, long presses, dialogs and the screens they open. */
class Screens {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the item with this title from the activity's own options menu. */
	static void menu(Activity a, String title) {
		Menu m = shadowOf(a).getOptionsMenu();
		for (int i = 0; i < m.size(); i++) {
			if (m.getItem(i).getTitle().toString().equals(title)) {
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.getItem(i));
				idle();
				return;
			}
		}
		fail("no menu item " + title);
	}

	/** Long-presses a row of the list, then picks the item with this title from its context menu. */
	static void contextMenu(Activity a, ListView list, int position, String title) {
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0));
		ContextMenuBuilder m = new ContextMenuBuilder(a);
		list.createContextMenu(m);
		for (int i = 0; i < m.size(); i++) {
			MenuItem item = m.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
				idle();
				return;
			}
		}
		fail("no context menu item " + title);
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	/** Text of each view of each row of the list, as its adapter binds it. */
	static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			StringBuilder s = new StringBuilder();
			for (int id : ids) {
				s.append(s.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(s.toString());
		}
		return rows;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Opens the screen that the activity started for a result, as Android would. */
	static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Hands the finished screen's result back to the activity that started it. */
	static void back(Activity from, Activity screen) {
		if (!screen.isFinishing()) {
			screen.finish();
		}
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a worker thread's toast to reach the main thread (ShadowToast.reset() before the action). */
	static String awaitToast() throws InterruptedException {
		for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return toast();
	}
}
