/*
 * Unit checks for rules the screens depend on: distance and location validity, the score bands
 * behind level icons and pin colours, pinyin order and spelling, when the load-more wrapper fires,
 * and the contact company filter. No test logs in; they share only the app object and the loads
 * counter that the wrapper's listener increases.
 */
package com.zero.app.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.zero.app.oa.OaApp;
import com.zero.app.oa.R;
import com.zero.app.oa.bd.CompanyOverlay;
import com.zero.app.oa.bd.CompanySearchOverlay;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.util.LatLonUtil;
import com.zero.app.oa.widget.CharacterParser;
import com.zero.app.oa.widget.LoadMoreListViewWrapper;
import com.zero.app.oa.widget.PinyinComparator;
import com.zero.app.oa.widget.SortModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final OaApp app = (OaApp) RuntimeEnvironment.getApplication();

	@Test
	public void distanceIsInMetresLongitudeFirst() {
		// Arguments go longitude, latitude, longitude, latitude, and 0.001 degrees of latitude is
		// about 111.32 m.
		assertEquals(111.32, LatLonUtil.getDistance(110.29, 25.281, 110.29, 25.282), 0.5);
		// The distance is the same in both directions.
		assertEquals(LatLonUtil.getDistance(110.29, 25.281, 110.3, 25.29),
				LatLonUtil.getDistance(110.3, 25.29, 110.29, 25.281), 1e-9);
		// At latitude 60 a degree of longitude is half as long, so 0.001 degrees gives about 55.66
		// m.
		assertEquals(55.66, LatLonUtil.getDistance(110.29, 60, 110.291, 60), 0.5);
	}

	@Test
	public void locationValidity() {
		assertFalse(LatLonUtil.isLocationValid(0, 0));
		// Both 0, 0 and a pair of Double.MIN_VALUE are rejected, as are latitudes past 90 and
		// longitudes past 180, while a zero latitude alone is accepted.
		assertFalse(LatLonUtil.isLocationValid(4.9E-324, 4.9E-324));
		assertFalse(LatLonUtil.isLocationValid(91, 110.29));
		assertFalse(LatLonUtil.isLocationValid(25.281, 181));
		assertTrue(LatLonUtil.isLocationValid(0, 110.29));
		assertTrue(LatLonUtil.isLocationValid(25.281, 110.29));
	}

	/**
	 * Sums at the band edges: 40, then the pairs 39/38, 37/36, 35/34 and 33/1, then 0; each array
	 * below gives the expected icon per sum.
	 */
	private static final int[] SUMS = {40, 39, 38, 37, 36, 35, 34, 33, 1, 0};

	@Test
	public void levelBands() {
		int[] levels = {R.mipmap.level_1, R.mipmap.level_2, R.mipmap.level_2, R.mipmap.level_3, R.mipmap.level_3,
				R.mipmap.level_4, R.mipmap.level_4, R.mipmap.level_5, R.mipmap.level_5, R.mipmap.level_6};
		for (int i = 0; i < SUMS.length; i++) {
			// For example 37 and 36 both give level_3, 33 and 1 give level_5, and 0 gives level_6.
			assertEquals("sum " + SUMS[i], levels[i], Company.getLevel(SUMS[i]));
		}
	}

	@Test
	public void pinColourBands() {
		int[] pins = {R.mipmap.yellow_p_1, R.mipmap.red_p_1, R.mipmap.red_p_1, R.mipmap.green_p_1, R.mipmap.green_p_1,
				R.mipmap.brown_p_1, R.mipmap.brown_p_1, R.mipmap.black_p_1, R.mipmap.black_p_1, R.mipmap.gray_p_1};
		BaiduMap map = new MapView(app).getMap();
		CompanyOverlay overlay = new CompanyOverlay(map, app, app);
		CompanySearchOverlay search = new CompanySearchOverlay(map, app, app);
		for (int i = 0; i < SUMS.length; i++) {
			Company company = new Company();
			// The sum is split into business and pay so they add back to it: 37 gives 18 and 19.
			company.business = SUMS[i] / 2;
			company.pay = SUMS[i] - SUMS[i] / 2;
			assertEquals("sum " + SUMS[i], pins[i], resource(overlay.getLevel(company)));
			// CompanySearchOverlay takes the sum directly and must pick the same pin that
			// CompanyOverlay picks from the split company.
			assertEquals("level " + SUMS[i], pins[i], resource(search.getLevel(SUMS[i])));
		}
	}

	private static int resource(BitmapDescriptor pin) {
		// Icons are compared by the resource id their bitmap was made from.
		return shadowOf(pin.getBitmap()).getCreatedFromResId();
	}

	@Test
	public void pinyinOrderAndSpelling() {
		List<SortModel> list = new ArrayList<>();
		for (String letter : new String[] {"#", "L", "A", "#"}) {
			SortModel model = new SortModel();
			model.sortLetters = letter;
			list.add(model);
		}
		// Letters sort alphabetically and '#' goes after all of them.
		Collections.sort(list, new PinyinComparator());
		assertEquals("A L # #", list.get(0).sortLetters + " " + list.get(1).sortLetters + " "
				+ list.get(2).sortLetters + " " + list.get(3).sortLetters);
		assertEquals("liming", CharacterParser.getInstance().getSpelling("李明"));
		// Chinese characters become lowercase pinyin while Latin letters are kept as they are.
		assertEquals("Tomwang", CharacterParser.getInstance().getSpelling("Tom王"));
	}

	/**
	 * Counts onLoadMore calls; JUnit makes a new test instance for each test, so it starts at 0 in
	 * each.
	 */
	private int loads;

	private LoadMoreListViewWrapper<ListView> wrapper(int items, int height) {
		ListView list = new ListView(app);
		list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, Collections.nCopies(items, "row")));
		// Measuring and laying out gives the list visible rows, so the wrapper can tell whether
		// the last row is in view: 3 rows all show in 2000 px, 50 rows cannot in 200 px.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, height);
		LoadMoreListViewWrapper<ListView> wrapper = new LoadMoreListViewWrapper<>(new LoadMoreListViewWrapper.LoadMoreListener() {
			public void onLoadMore() {
				loads++;
			}

			public void onScrollDistanceChanged(int deltaY, int scrollDistance) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		// The wrapper checks the list it is given as its delegate.
		wrapper.setDelegateView(list);
		return wrapper;
	}

	@Test
	public void loadMoreOnceAtTheEndUntilCompleted() {
		LoadMoreListViewWrapper<ListView> atEnd = wrapper(3, 2000);
		// A fling does not load; reaching idle at the end does.
		atEnd.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertEquals(0, loads);
		atEnd.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second idle while the first load is still pending does not load again.
		atEnd.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads);
		atEnd.completeLoadMore();
		// After completeLoadMore, the next idle at the end loads again.
		atEnd.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, loads);
		// A list that is not at its end and an empty list never call onLoadMore.
		wrapper(50, 200).onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		wrapper(0, 200).onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, loads);
	}

	private static Customer customer(String name, String company) {
		Customer customer = new Customer();
		customer.name = name;
		customer.company = company;
		return customer;
	}

	@Test
	public void contactFilterKeepsOneCompany() {
		Customer a = customer("陈静", "漓江"), b = customer("刘洋", "华联"), c = customer("王强", "漓江");
		ArrayList<ArrayList<Customer>> groups = new ArrayList<>(Arrays.asList(
				new ArrayList<>(Arrays.asList(a, b)), new ArrayList<>(Arrays.asList(c))));
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).get();
		// Only customers of the named company are kept, gathered into one group across the input
		// groups.
		assertEquals(Arrays.asList(Arrays.asList(a, c)), activity.filter(groups, "漓江"));
		assertTrue(activity.filter(groups, "七星").isEmpty());
		// An empty or null filter returns the very same list object, not a copy.
		assertSame(groups, activity.filter(groups, ""));
		assertSame(groups, activity.filter(groups, null));
	}
}
