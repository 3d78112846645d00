package com.zaldavik.flashcards.free;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android would and prints what its first screen lists. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	@SuppressWarnings("unchecked")
	public void firstStartListsTheHelpPacks() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(start,
				launch.setClassName(context, info.activityInfo.name)).setup();

		ListView list = controller.get().findViewById(R.id.notePackList);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			String row = ((TextView) list.getChildAt(i).findViewById(R.id.notePackText)).getText() + " | "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.notePackInfo)).getText() + " | "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.notePackSource)).getText();
			System.out.println(row);
			shown.add(row);
		}
		assertEquals(2, shown.size());
		assertEquals("Instructions (Click Me) | 0/9 cards known | ", shown.get(0));
		assertEquals("Packs from the web | 0/1 cards known | ", shown.get(1));
	}
}
