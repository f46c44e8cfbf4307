/*
 * Checks StaffInfoActivity's list of one staff member's visits under Robolectric, where STAFF
 * starts with six visits. A staff login gets an edit button per row that round-trips through
 * EditCheckInActivity with request code 10 and updates that row in place. An admin login hides the
 * button and opens VisitListMapActivity, whose markers group visits by place and open a company
 * page or a visit list dialog. Further tests cover asking again for a page that failed offline,
 * and how StaffOverlay replaces its staff and bounds; the marker helpers come from
 * MainActivityTest.
 */
package com.zero.app.oa.activity;

import static com.zero.app.oa.activity.MainActivityTest.cls;
import static com.zero.app.oa.activity.MainActivityTest.data;
import static com.zero.app.oa.activity.MainActivityTest.markers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.zero.app.oa.R;
import com.zero.app.oa.bd.StaffOverlay;
import com.zero.app.oa.bean.CompanyVisitHistory;
import com.zero.app.oa.bean.Staff;
import com.zero.app.oa.service.OaApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StaffInfoActivityTest extends AppTestBase {

	/**
	 * Every Staff built here is named 李明, which the header assertion in the edit test relies on;
	 * the position matters only to the overlay test.
	 */
	private static Staff staff(String id, double lat, double lng) {
		Staff s = new Staff();
		s.id = id;
		s.name = "李明";
		s.lat = lat;
		s.lng = lng;
		return s;
	}

	private StaffInfoActivity open() {
		Intent intent = new Intent(app, StaffInfoActivity.class).putExtra("data", staff(STAFF, 0, 0));
		StaffInfoActivity a = start(StaffInfoActivity.class, intent);
		ListView list = a.findViewById(R.id.list);
		// ListView children exist only after populateItems, and row() reads children by index, so
		// it must be repeated after any change to the data, as the edit test does once the result
		// comes back.
		waitFor(() -> list.getCount() == 6);
		shadowOf(list).populateItems();
		return a;
	}

	private static View row(StaffInfoActivity a, int i) {
		return ((ListView) a.findViewById(R.id.list)).getChildAt(i);
	}

	/**
	 * Confirms the newest DatePickerDialog with the given date and idles the main looper so the
	 * activity handles the choice before the next step; the month is zero-based, as in DatePicker.
	 */
	private static void pick(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.getDatePicker().updateDate(year, month, day);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void staffSeesOwnVisitsNewestFirstAndEditsOneInPlace() {
		login(STAFF);
		StaffInfoActivity a = open();
		assertEquals("李明", text(a, R.id.staff_name));
		assertEquals("签订订单", text(row(a, 0), R.id.content));
		assertEquals("介绍新品，对方有意向", text(row(a, 5), R.id.content));
		// With six visits, fewer than the twenty that fill the first page in
		// failedPageIsAskedForAgain, no scroll listener is expected on the list.
		assertNull(shadowOf((ListView) a.findViewById(R.id.list)).getOnScrollListener());
		View edit = row(a, 1).findViewById(R.id.edit);
		assertEquals(View.VISIBLE, edit.getVisibility());

		edit.performClick();
		// Robolectric only records the started activity, so the test launches the editor itself
		// from the recorded intent and hands its result back through receiveResult.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(10, started.requestCode);
		EditCheckInActivity e = start(EditCheckInActivity.class, started.intent);
		((EditText) e.findViewById(R.id.content)).setText("收回货款两万");
		e.findViewById(R.id.right_button).performClick();
		waitFor(e::isFinishing);
		shadowOf(a).receiveResult(started.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		shadowOf((ListView) a.findViewById(R.id.list)).populateItems();
		assertEquals("收回货款两万", text(row(a, 1), R.id.content));
		// Row 0 keeping its text shows that the edited visit stays at its position rather than
		// moving to the top.
		assertEquals("签订订单", text(row(a, 0), R.id.content));
	}

	@Test
	public void adminReadsStaffVisitsAndTheirMap() {
		login(ADMIN);
		StaffInfoActivity a = open();
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.edit).getVisibility());
		a.findViewById(R.id.mapMode).performClick();
		Intent intent = nextStarted(a);
		assertEquals(STAFF, intent.getStringExtra("UID"));

		VisitListMapActivity m = start(VisitListMapActivity.class, intent);
		BaiduMap map = m.mMapView.getMap();
		// Months are zero-based here, so 10 and 11 appear as 11 and 12 in the range label asserted
		// below; the end day shown there differs from the second pick's day.
		pick(2026, 10, 30);
		pick(2026, 11, 5);
		waitFor(() -> markers(map).size() == 3);
		assertEquals("2026-11-30~2026-12-06", text(m.findViewById(R.id.action_bar), R.id.text));
		Marker shared = null, single = null;
		// Of the three markers, one carries two visit records that share a place and one carries
		// the 七星百货商场 record; the steps below need both to be found and to be different markers.
		for (Marker k : markers(map)) {
			ArrayList<CompanyVisitHistory> group = (ArrayList<CompanyVisitHistory>) data(k);
			if (group.size() == 2) shared = k;
			if (group.get(0).companyName.equals("七星百货商场")) single = k;
		}
		ArrayList<CompanyVisitHistory> group = (ArrayList<CompanyVisitHistory>) data(shared);
		// The two records at the shared marker hold four visits between them.
		assertEquals(4, group.get(0).count + group.get(1).count);
		m.onMarkerClick(single);
		View pop = map.getInfoWindow().getView();
		assertEquals("七星百货商场", text(pop, R.id.company_name));
		// The check-in button is hidden for an admin, and clicking the rest of the popup opens
		// CompanyInfoActivity.
		assertEquals(View.GONE, pop.findViewById(R.id.checkInBtn).getVisibility());
		pop.performClick();
		assertEquals(CompanyInfoActivity.class.getName(), cls(nextStarted(m)));
		m.onMarkerClick(shared);
		// The dialog is shown through a fragment transaction that commits on the main looper, so
		// the looper is idled before the fragment is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.getSupportFragmentManager().findFragmentByTag("missiles") instanceof CompanyVisitListDialog);
	}

	@Test
	public void failedPageIsAskedForAgain() {
		// Twenty extra visits on top of the six STAFF starts with make the first page exactly
		// twenty rows and leave six for the next one.
		String token = login(STAFF).token;
		for (int i = 0; i < 20; i++) {
			new OaApiClient(app).visitCustomer(token, "102", "回访" + i);
		}
		StaffInfoActivity a = start(StaffInfoActivity.class, new Intent(app, StaffInfoActivity.class).putExtra("data", staff(STAFF, 0, 0)));
		ListView list = a.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 20);
		loadMoreOfflineThenOnline(list);
		// 26 covers both pages, the twenty added here plus the original six, and is reached only
		// once the page that failed offline is requested again online.
		waitFor(() -> list.getCount() == 26);
	}

	@Test
	public void staffOverlayBoundsCoverOnlyTheLatestStaff() {
		StaffOverlay overlay = new StaffOverlay(new MapView(app).getMap(), app);
		// Each setStaffs call replaces the list: after the second call only STAFF remains, and
		// passing the overlay's own list back must keep that one entry.
		overlay.setStaffs(new ArrayList<>(Arrays.asList(staff(ADMIN, 39.9, 116.4), staff(STAFF, HERE_LAT, HERE_LNG))));
		overlay.setStaffs(new ArrayList<>(Arrays.asList(staff(STAFF, HERE_LAT, HERE_LNG))));
		overlay.setStaffs(overlay.getStaffs());
		assertEquals(1, overlay.getStaffs().size());
		// getBound works in integer millionths of a degree, the cast truncates toward zero, and
		// the rectangle's left and right are longitude while top and bottom are latitude. One
		// staff gives a rectangle of zero size at that point, unaffected by the other staff from
		// the first call.
		int lat = (int) (HERE_LAT * 1e6), lng = (int) (HERE_LNG * 1e6);
		assertEquals(new Rect(lng, lat, lng, lat), overlay.getBound());
	}
}
