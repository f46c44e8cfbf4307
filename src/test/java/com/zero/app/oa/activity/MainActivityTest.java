/*
 * Exercises the main map screen for staff and admin logins: company pins and their popups, the
 * staff-pin toggle, the timed position upload, rebuilding after destroy, and companies handed back
 * from the contact and search screens. Small static helpers read the map's overlays: markers keeps
 * the Marker overlays, data pulls the "data" extra each marker carries, and pin finds a company
 * group by name. Each test logs in, starts MainActivity and waits in loaded for the four company
 * pins and a last location before it touches the map.
 */
package com.zero.app.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.bean.Staff;
import com.zero.app.oa.bean.Token;
import com.zero.app.oa.service.OaApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	/**
	 * Overlays can include items that are not markers, so only Markers are kept, in the map's
	 * overlay order.
	 */
	static List<Marker> markers(BaiduMap map) {
		List<Marker> out = new ArrayList<>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) out.add((Marker) o);
		}
		return out;
	}

	/**
	 * Company pins carry an ArrayList of Company as their group, staff pins a single Staff, and a
	 * searched pin a single Company.
	 */
	static Object data(Marker m) {
		return m.getExtraInfo().getSerializable("data");
	}

	/** The company pin whose group holds the named company. */
	static Marker pin(BaiduMap map, String name) {
		// Checks every company in every group, so a name inside a multi-company group finds that
		// group's pin; a name with no pin fails the test.
		for (Marker m : markers(map)) {
			if (data(m) instanceof ArrayList) {
				for (Company c : (ArrayList<Company>) data(m)) {
					if (c.name.equals(name)) return m;
				}
			}
		}
		throw new AssertionError("no pin for " + name);
	}

	private BaiduMap loaded(MainActivity a) {
		BaiduMap map = a.mMapView.getMap();
		// Waits for both the four company pins and a last location, since later asserts read each
		// of them.
		waitFor(() -> markers(map).size() == 4 && app.getLastLocation() != null);
		return map;
	}

	static String cls(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void staffMapShowsPinsLocatesAndUploadsPosition() {
		Token token = login(STAFF);
		MainActivity a = start(MainActivity.class);
		BaiduMap map = loaded(a);
		// Two companies share the 华联 pin, so its group size is 2.
		assertEquals(2, ((ArrayList<?>) data(pin(map, "桂林华联商贸有限公司"))).size());
		// Different companies get differently coloured pin icons, told apart by the pixel at (16,
		// 8).
		assertEquals(0xFFF5C400, pin(map, "桂林漓江贸易有限公司").getIcon().getBitmap().getPixel(16, 8));
		assertEquals(0xFFA0A0A0, pin(map, "叠彩五金批发部").getIcon().getBitmap().getPixel(16, 8));
		assertEquals(HERE_LAT, map.getLocationData().latitude, 1e-9);
		assertEquals(HERE_LNG, app.getLastLocation().getLongitude(), 1e-9);
		// The staff/company toggle is hidden for a staff login.
		assertEquals(View.GONE, a.findViewById(R.id.customer_staff).getVisibility());

		// Advancing the main looper 61 seconds lets a timed upload due within a minute run before
		// the server is polled for this staff member's point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> {
			for (Staff s : (ArrayList<Staff>) new OaApiClient(app).getUserGpsPoint(token.token).mResult) {
				if (s.id.equals(STAFF) && s.lat == HERE_LAT && s.lng == HERE_LNG) return true;
			}
			return false;
		});

		// One back press only shows the exit hint and keeps the screen open.
		a.onBackPressed();
		assertEquals(a.getString(R.string.press_again_to_exit), toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void adminTogglesBetweenCompanyAndStaffPins() {
		login(ADMIN);
		MainActivity a = start(MainActivity.class);
		BaiduMap map = loaded(a);
		View toggle = a.findViewById(R.id.customer_staff);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		// The toggle swaps the company pins for staff pins that arrive later, hence the wait.
		toggle.performClick();
		waitFor(() -> !markers(map).isEmpty());
		for (Marker m : markers(map)) {
			assertTrue(data(m) instanceof Staff);
		}
		Marker staff = markers(map).get(0);
		assertEquals(STAFF, ((Staff) data(staff)).id);
		// Calling onMarkerClick directly opens the staff popup; clicking the popup then starts
		// StaffInfoActivity with that Staff.
		a.onMarkerClick(staff);
		View pop = map.getInfoWindow().getView();
		assertEquals("李明", text(pop, R.id.staff_name));
		assertEquals("销售代表", text(pop, R.id.job));
		pop.performClick();
		Intent info = nextStarted(a);
		assertEquals(StaffInfoActivity.class.getName(), cls(info));
		assertEquals(STAFF, ((Staff) info.getSerializableExtra("data")).id);

		// A second toggle brings back the four company pins at once.
		toggle.performClick();
		assertEquals(4, markers(map).size());
		assertTrue(data(markers(map).get(0)) instanceof ArrayList);
	}

	@Test
	public void mapBuiltAgainAfterDestroyStillLocates() {
		login(STAFF);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		loaded(controller.get());
		// recreate destroys the activity and builds a new one, whose new map must still get
		// location data.
		controller.recreate();
		BaiduMap map = controller.get().mMapView.getMap();
		waitFor(() -> map.getLocationData() != null);
		assertEquals(HERE_LAT, map.getLocationData().latitude, 1e-9);
		// Runs the rest of the lifecycle so the rebuilt activity is torn down.
		controller.pause().stop().destroy();
	}

	@Test
	public void companyPinOpensPopupOrChooser() {
		login(STAFF);
		MainActivity a = start(MainActivity.class);
		BaiduMap map = loaded(a);
		// This pin holds one company, so a popup opens instead of a chooser.
		a.onMarkerClick(pin(map, "七星百货商场"));
		View pop = map.getInfoWindow().getView();
		assertEquals("七星百货商场", text(pop, R.id.company_name));
		// Check-in from this popup is refused with cant_checkin and starts nothing, while the nav
		// button passes the company's coordinates to RoutePlanActivity.
		pop.findViewById(R.id.checkInBtn).performClick();
		assertEquals(a.getString(R.string.cant_checkin), toast());
		assertNull(nextStarted(a));
		pop.findViewById(R.id.navBtn).performClick();
		Intent route = nextStarted(a);
		assertEquals(RoutePlanActivity.class.getName(), cls(route));
		assertEquals(25.282, route.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(110.305, route.getDoubleExtra("lng", 0), 1e-9);
		pop.performClick();
		Intent info = nextStarted(a);
		assertEquals(CompanyInfoActivity.class.getName(), cls(info));
		assertEquals("3", ((Company) info.getSerializableExtra("data")).id);

		a.onMarkerClick(pin(map, "桂林漓江贸易有限公司"));
		// Fragment transactions are carried out on the main looper, so it is idled before the
		// chooser is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("missiles") instanceof CompanyListDialog);
		assertNull(map.getInfoWindow());
	}

	@Test
	public void companiesReturnedFromContactsAndSearchShowOnMap() {
		Token token = login(STAFF);
		MainActivity a = start(MainActivity.class);
		BaiduMap map = loaded(a);
		// Adds a company straight on the server about 55 m north of the current position: 0.0005
		// degrees of latitude at about 111 km per degree.
		Company added = (Company) new OaApiClient(app).addCustomerQuickly(token.token, "周新", "秀峰新店",
				"广西桂林市秀峰区解放西路1号", HERE_LAT + 0.0005, HERE_LNG).mResult;
		a.findViewById(R.id.contactBtn).performClick();
		IntentForResult contact = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(5, contact.requestCode);
		// Handing back a Company for request code 5 opens its popup at once, while the pin count
		// reaches 5 only later, hence the wait.
		shadowOf(a).receiveResult(contact.intent, Activity.RESULT_OK, new Intent().putExtra("data", added));
		View pop = map.getInfoWindow().getView();
		assertEquals("秀峰新店", text(pop, R.id.company_name));
		waitFor(() -> markers(map).size() == 5);
		pop.findViewById(R.id.checkInBtn).performClick();
		Intent checkIn = nextStarted(a);
		assertEquals(CheckInActivity.class.getName(), cls(checkIn));
		// Check-in passes the company name under "filter".
		assertEquals("秀峰新店", checkIn.getStringExtra("filter"));

		a.findViewById(R.id.searchBtn).performClick();
		IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(9, search.requestCode);
		// Search is opened for a result with request code 9 and mode 1.
		assertEquals(1, search.intent.getIntExtra("mode", 0));
		Customer picked = new Customer();
		picked.companyId = "4";
		picked.company = "象山建材店";
		picked.lat = 25.27;
		picked.lng = 110.295;
		// The search result is a Customer; the map shows it as a single Company pin whose id is
		// the customer's companyId and whose position is the customer's lat and lng.
		shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		assertEquals("象山建材店", text(map.getInfoWindow().getView(), R.id.company_name));
		// Keeps the last marker holding a single Company; with one search result there is one such
		// marker.
		Marker found = null;
		for (Marker m : markers(map)) {
			if (data(m) instanceof Company) found = m;
		}
		assertEquals("4", ((Company) data(found)).id);
		assertEquals(25.27, found.getPosition().latitude, 1e-9);
	}
}
