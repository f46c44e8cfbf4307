/*
 * Drives SearchActivity under Robolectric in both modes passed through the "mode" extra. In mode 1
 * a picked row ends the activity with the chosen Customer as its result, and in mode 0 a pick
 * opens CustomerInfoActivity. Both tests then relaunch the activity to check that searched keys
 * persist as history, read back from history_list, across separate activity instances.
 */
package com.zero.app.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zero.app.oa.R;
import com.zero.app.oa.bean.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestBase {

	private ActivityController<SearchActivity> open(int mode) {
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
				new Intent(app, SearchActivity.class).putExtra("mode", mode)).setup();
		waitFor(() -> true);
		return c;
	}

	/**
	 * Joins the text of every history row, each followed by a comma, so an empty history gives an
	 * empty string and the single key 桂林华 gives "桂林华,"; each row view must be a TextView or the
	 * cast fails.
	 */
	private static String history(Activity a) {
		ListView h = a.findViewById(R.id.history_list);
		String keys = "";
		for (int i = 0; i < h.getAdapter().getCount(); i++) {
			keys += ((TextView) h.getAdapter().getView(i, null, h)).getText() + ",";
		}
		return keys;
	}

	@Test
	public void chooseModeSearchesPerKeystrokeAndReturnsThePick() {
		login(STAFF);
		ActivityController<SearchActivity> c = open(1);
		SearchActivity s = c.get();
		EditText box = s.findViewById(R.id.searchbox_input);
		ListView list = s.findViewById(R.id.list);
		box.append("桂");
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Appending makes the box read 桂林华, and the history entry checked at the end is this whole
		// text, not each appended piece.
		box.append("林华");
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("刘洋", text(row, R.id.customer_name));
		assertEquals("桂林华联商贸有限公司", text(row, R.id.company_name));
		list.performItemClick(row, 0, 0);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("103", ((Customer) shadowOf(s).getResultIntent().getSerializableExtra("data")).id);
		c.pause().stop().destroy();
		SearchActivity next = open(0).get();
		assertEquals(View.VISIBLE, next.findViewById(R.id.history_empty).getVisibility());
		assertEquals("桂林华,", history(next));
	}

	@Test
	public void historyKeepsTenNewestAcrossLaunchesUntilCleared() {
		login(STAFF);
		ActivityController<SearchActivity> c = open(0);
		SearchActivity s = c.get();
		EditText box = s.findViewById(R.id.searchbox_input);
		ListView list = s.findViewById(R.id.list);
		String kept = "";
		String[] keys = {"王", "陈", "刘", "张", "赵", "Amy", "黄", "仓库", "漓江", "华联", "七星"};
		for (String key : keys) {
			box.setText("");
			box.setText(key);
			waitFor(() -> list.getAdapter().getCount() > 0);
			// The clicked view is passed as null, so this works only while the activity's item
			// click handler does not read the view.
			list.performItemClick(null, 0, 0);
			Intent card = nextStarted(s);
			assertEquals(CustomerInfoActivity.class.getName(), card.getComponent().getClassName());
			// 王 is the first of eleven keys, so the expected history is the later ten in pick
			// order: one entry past ten pushes out the earliest.
			kept += key.equals("王") ? "" : key + ",";
		}
		assertEquals(kept, history(s));
		c.pause().stop().destroy();
		SearchActivity next = open(0).get();
		assertEquals(kept, history(next));
		// Clearing must both empty the open list and reach storage, since the fresh launch below
		// must show nothing as well.
		next.findViewById(R.id.del_history).performClick();
		assertEquals("", history(next));
		assertEquals("", history(open(0).get()));
	}
}
