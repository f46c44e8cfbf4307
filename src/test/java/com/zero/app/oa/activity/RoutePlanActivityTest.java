/*
 * Checks the route screen: the step list follows the walking, driving and transit modes, map mode
 * swaps the list for the map and back, and with no known location the screen says so and closes.
 * toQixing targets the same coordinates as a company pin on the main map, and steps turns the list
 * into one string so that each mode's steps can be matched with a regular expression.
 */
package com.zero.app.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.zero.app.oa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanActivityTest extends AppTestBase {

	private Intent toQixing() {
		return new Intent(app, RoutePlanActivity.class).putExtra("lat", 25.282).putExtra("lng", 110.305);
	}

	/**
	 * ListView makes child views only during layout, so populateItems forces them before each
	 * row's content text is joined with a trailing '|'; two rows a and b give "a|b|".
	 */
	private static String steps(ListView list) {
		shadowOf(list).populateItems();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			b.append(text(list.getChildAt(i), R.id.content)).append('|');
		}
		return b.toString();
	}

	@Test
	public void stepsFollowTheChosenModeAndMapModeGoesBackToList() {
		login(STAFF);
		// The start point comes from the app's last location, set before the screen is created.
		BDLocation here = new BDLocation();
		here.setLatitude(HERE_LAT);
		here.setLongitude(HERE_LNG);
		here.setAddrStr("广西桂林市秀峰区中山中路18号");
		here.setCity("桂林市");
		app.setLastLocation(here);
		RoutePlanActivity a = start(RoutePlanActivity.class, toQixing());
		ListView list = a.findViewById(R.id.list);
		assertEquals("广西桂林市秀峰区中山中路18号", text(a, R.id.address));
		// Walking is shown first; the regex checks the order and wording of the steps but not
		// their distances.
		waitFor(() -> steps(list).matches("向北步行\\d+米\\|向东步行[^|]*到达终点\\|"));
		a.findViewById(R.id.drive).performClick();
		// Switching mode empties the list at once, before the new route arrives.
		assertEquals(0, list.getCount());
		waitFor(() -> steps(list).matches("从起点出发，向东行驶[^|]*\\|转弯后向北行驶[^|]*到达终点\\|"));
		a.findViewById(R.id.transit).performClick();
		waitFor(() -> steps(list).matches("步行\\d+米到公交站\\|乘公交车[^|]*\\|换乘公交车[^|]*下车即到终点\\|"));

		View bar = a.findViewById(R.id.action_bar), map = a.findViewById(R.id.map);
		// Map mode shows the action bar and a map with route overlays, and hides the list.
		a.findViewById(R.id.mapMode).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.content_layout).getVisibility());
		assertFalse(((MapView) map).getMap().getOverlays().isEmpty());
		// The bar's left button only leaves map mode, while the left button under rl closes the
		// screen.
		bar.findViewById(R.id.left_button).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, map.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.content_layout).getVisibility());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.rl).findViewById(R.id.left_button).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutALocationItSaysSoAndCloses() {
		login(STAFF);
		// Android skips onStart/onResume for an activity that finishes in onCreate, and goes on to onDestroy.
		ActivityController<RoutePlanActivity> c = Robolectric.buildActivity(RoutePlanActivity.class, toQixing()).create();
		// Only create is run, since the screen shows no_location and finishes during it.
		assertEquals(app.getString(R.string.no_location), toast());
		assertTrue(c.get().isFinishing());
		// Tears the activity down so the test leaves nothing running.
		c.destroy();
	}
}
