/*
 * Tests the customer book and every way to add a customer. It covers grouping by pinyin with
 * letter jumps, choose mode, quick add with coordinates, full add with company rating, adding to
 * an existing company, and importing from the phone's contacts through a stub provider. The static
 * helpers here are shared by the other activity tests: they wait for the book, tap children, fill
 * forms, press OK, pick dialog items, answer dialogs and parcel intents.
 */
package com.zero.app.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.service.OaApiClient;
import com.zero.app.oa.widget.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends AppTestBase {
	/**
	 * One company that already exists on the server and one name not yet known to it.
	 */
	static final String LIJIANG = "桂林漓江贸易有限公司", NEW_CO = "桂林新客商行";
	/**
	 * The edit fields of both add forms, in the order that fill matches to its values.
	 */
	static final int[] FORM = {R.id.customer_name, R.id.customer_company, R.id.province, R.id.city, R.id.area, R.id.road};

	/**
	 * Waits until the book's background load has produced at least one group.
	 */
	static ExpandableListView book(Activity a) {
		ExpandableListView list = a.findViewById(R.id.list);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		return list;
	}

	static void touch(Activity a, String letter) {
		SideBar bar = a.findViewById(R.id.sidrbar);
		// Touches the middle of the letter's band: for "Z", index 25, y is 25.5 bands down, which
		// SideBar maps back to 25.
		float y = (Arrays.asList(SideBar.LETTERS).indexOf(letter) + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
		// The down selects and reports the letter; the up only clears the highlight.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
	}

	static void tapChild(ExpandableListView list, int group, int child) {
		// Converts the group and child to a flat position, which counts the expanded group
		// headers, so the click lands on that child.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/**
	 * Fills only as many fields as values given; any later ids keep their text.
	 */
	static void fill(Activity a, int[] ids, String... values) {
		for (int i = 0; i < values.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	static void ok(Activity a) {
		a.findViewById(R.id.right_button).performClick();
		// Even a condition that holds at once idles the main looper, running whatever the click
		// posted.
		waitFor(() -> true);
	}

	/**
	 * Opens the row's choice dialog and clicks the item at that 0-based index.
	 */
	static void pick(Activity a, int row, int item) {
		a.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Waits for an alert whose message equals the string resource, presses its positive button,
	 * then lets posted work run.
	 */
	static void answer(Activity a, int message) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& a.getString(message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** Extras cross activities as a parcel, so each screen holds its own copy. */
	static Intent parceled(Intent intent) {
		// Writing into a Parcel and reading back from position 0 gives a separate Intent with its
		// own extras, so the two screens share no objects.
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/**
	 * The book opened by menu, kept so a test can later deliver a result to it.
	 */
	private ContactActivity book;

	/** Opens the customer book, picks an item of its add menu and checks the request it starts. */
	private IntentForResult menu(int item, int requestCode) {
		book = start(ContactActivity.class);
		book(book);
		// The add menu opens from the right title button.
		pick(book, R.id.right_button, item);
		IntentForResult started = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	/**
	 * True when any customer in any group of the server's list has exactly that name.
	 */
	private boolean serverLists(String name) {
		for (ArrayList<Customer> group : (ArrayList<ArrayList<Customer>>) new OaApiClient(app).getCustomerList(app.getToken().token).mResult) {
			for (Customer c : group) {
				if (c.name.equals(name)) return true;
			}
		}
		return false;
	}

	@Test
	public void bookGroupsByPinyinJumpsByLetterAndOpensCard() {
		login(STAFF);
		ContactActivity a = start(ContactActivity.class);
		ExpandableListView list = book(a);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		String headers = "";
		for (int i = 0; i < ad.getGroupCount(); i++) {
			headers += ((TextView) ad.getGroupView(i, true, null, list)).getText();
		}
		// One header per first letter present plus # for names without pinyin; for example, no
		// group starts with B.
		assertEquals("ACHLWZ#", headers);
		touch(a, "Z");
		assertEquals(5, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
		// B has no group, so touching it leaves the selection on Z's group.
		touch(a, "B");
		assertEquals(5, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
		touch(a, "#");
		// # selects the last group, whose first name begins with a digit.
		assertEquals(6, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
		assertEquals("8号仓库老周", ((Customer) ad.getChild(6, 0)).name);
		// Group 4 is W; in normal mode tapping a child opens its card instead of returning it.
		tapChild(list, 4, 0);
		Intent card = nextStarted(a);
		assertEquals(CustomerInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("101", ((Customer) card.getSerializableExtra("data")).id);
	}

	@Test
	public void chooseModeShowsOnlyTheCompanyAndReturnsTheTapped() {
		login(STAFF);
		// Mode 1 turns the book into a chooser limited to the filter company, which returns the
		// tapped customer and finishes.
		ContactActivity a = start(ContactActivity.class, new Intent(app, ContactActivity.class).putExtra("mode", 1).putExtra("filter", LIJIANG));
		ExpandableListView list = book(a);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		tapChild(list, 0, 1);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("王强", ((Customer) shadowOf(a).getResultIntent().getSerializableExtra("data")).name);
	}

	@Test
	public void quickAddReturnsGeocodedCompanyAndServerListsCustomer() {
		login(STAFF);
		// Menu item 0 is quick add, started with request code 6.
		IntentForResult started = menu(0, 6);
		QuickAddActivity q = start(QuickAddActivity.class, started.intent);
		// Province may stay empty; the returned company carries coordinates found for the address.
		fill(q, FORM, "周明", NEW_CO, "", "桂林市", "秀峰区", "解放西路2号");
		ok(q);
		waitFor(q::isFinishing);
		Intent data = shadowOf(q).getResultIntent();
		Company company = (Company) data.getSerializableExtra("data");
		assertEquals(NEW_CO, company.name);
		assertEquals(25.278, company.lat, 1e-6);
		assertEquals(110.286, company.lng, 1e-6);
		// The book passes the new company straight back and finishes, and the server now lists the
		// customer.
		shadowOf(book).receiveResult(started.intent, Activity.RESULT_OK, data);
		assertTrue(book.isFinishing());
		assertEquals(NEW_CO, ((Company) shadowOf(book).getResultIntent().getSerializableExtra("data")).name);
		assertTrue(serverLists("周明"));
	}

	@Test
	public void quickAddChecksRequiredFieldsInOrderAndRefusesUnknownAddress() {
		login(STAFF);
		QuickAddActivity q = start(QuickAddActivity.class);
		// Each pass blanks one required field and all after it, so the toast names the first
		// missing field; province, with hint 0, is optional and skipped.
		String[] values = {"周明", NEW_CO, "", "桂林市", "秀峰区", "解放西路2号"};
		int[] hints = {R.string.add_customer_hint, R.string.add_company_hint, 0, R.string.add_city_hint, R.string.add_area_hint, R.string.add_road_hint};
		for (int i = 0; i < FORM.length; i++) {
			if (hints[i] == 0) continue;
			String[] partial = values.clone();
			Arrays.fill(partial, i, partial.length, "");
			fill(q, FORM, partial);
			ok(q);
			assertEquals(q.getString(hints[i]), toast());
		}
		// With the province filled this address cannot be resolved, so the form toasts, stays open
		// and nothing reaches the server.
		fill(q, FORM, "周明", NEW_CO, "广西", "桂林市", "秀峰区", "解放西路2号");
		ShadowToast.reset();
		ok(q);
		assertEquals(q.getString(R.string.cant_parser_address), waitForToast());
		assertFalse(q.isFinishing());
		assertFalse(serverLists("周明"));
	}

	@Test
	public void fullAddOfNewCompanyRatesItAndShowsLevel() {
		login(STAFF);
		// Menu item 1 is full add, request code 5.
		IntentForResult started = menu(1, 5);
		AddCustomerActivity add = start(AddCustomerActivity.class, started.intent);
		fill(add, FORM, "周明", NEW_CO, "", "桂林市", "秀峰区", "解放西路2号");
		ok(add);
		// A new company brings up two prompts in turn; accepting the second starts the rating form
		// with request code 5.
		answer(add, R.string.not_finish_hint);
		answer(add, R.string.company_dialog_message);
		IntentForResult rate = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(5, rate.requestCode);
		AddCompanyActivity co = start(AddCompanyActivity.class, parceled(rate.intent));
		// Type is required first, then the remark.
		ok(co);
		assertEquals(co.getString(R.string.add_type_hint), toast());
		fill(co, new int[] {R.id.company_type}, "批发");
		ok(co);
		assertEquals(co.getString(R.string.add_summary_hint), toast());
		fill(co, new int[] {R.id.company_info}, "新开的商行");
		// Business, payment, credit and comparison items by 0-based index; payment item 5 reads as
		// prepayment.
		pick(co, R.id.business_item, 1);
		pick(co, R.id.pay_item, 5);
		pick(co, R.id.credit_item, 3);
		pick(co, R.id.compare_item, 2);
		assertEquals("预付款", text(co, R.id.company_pay));
		ok(co);
		waitFor(() -> shadowOf(co).peekNextStartedActivityForResult() != null);
		IntentForResult done = shadowOf(co).getNextStartedActivityForResult();
		Company company = (Company) done.intent.getSerializableExtra("data");
		// These choices rate the company at 45; the finish screen shows that badge, and the server
		// stores the level with the new customer.
		assertEquals(45, company.level);
		AddCompanyFinishActivity fin = start(AddCompanyFinishActivity.class, done.intent);
		assertEquals(NEW_CO, text(fin, R.id.company_name));
		assertEquals(Company.getLevel(45), shadowOf(((android.widget.ImageView) fin.findViewById(R.id.level)).getDrawable()).getCreatedFromResId());
		Company stored = (Company) new OaApiClient(app).getCompanyInfo(app.getToken().token, company.id).mResult;
		assertEquals(45, stored.level);
		assertEquals("周明", stored.customers.get(0).name);
		// Closing the finish screen ends the rating form, which in turn ends the add form with the
		// rated company.
		fin.findViewById(R.id.okBtn).performClick();
		shadowOf(co).receiveResult(done.intent, shadowOf(fin).getResultCode(), shadowOf(fin).getResultIntent());
		assertTrue(co.isFinishing());
		shadowOf(add).receiveResult(rate.intent, Activity.RESULT_OK, parceled(shadowOf(co).getResultIntent()));
		assertTrue(add.isFinishing());
		assertEquals(45, ((Company) shadowOf(add).getResultIntent().getSerializableExtra("data")).level);
	}

	@Test
	public void fullAddToExistingCompanyFinishesWithIt() {
		login(STAFF);
		AddCustomerActivity add = start(AddCustomerActivity.class);
		// An existing company name skips the prompts and returns company 1.
		fill(add, FORM, "周明", LIJIANG, "广西", "桂林市", "秀峰区", "中山中路18号");
		fill(add, new int[] {R.id.qq, R.id.wechat, R.id.birthday, R.id.interest, R.id.remark}, "1", "zm", "1990-01-01", "茶", "新");
		ok(add);
		waitFor(add::isFinishing);
		// The latest dialog is the progress dialog, so no prompt was shown.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertEquals(add.getString(R.string.add_customer_success), toast());
		assertEquals("1", ((Company) shadowOf(add).getResultIntent().getSerializableExtra("data")).id);
	}

	/** The device's contacts as the phone's contacts provider answers them. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Rows of id, display name and has-phone flag; only id 1 has numbers and an address, and
		 * the names include Latin letters, digits, an empty name and null.
		 */
		static final Object[][] PEOPLE = {{1, "张三", 1}, {2, "李四", 0}, {3, "Bob", 0}, {4, "123", 0}, {5, "刘五", 0}, {6, "", 0}, {7, null, 0}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Keeps only the selection's digits, so a clause naming a contact id yields that id;
			// with no selection every contact is listed.
			String id = selection == null ? "" : selection.replaceAll("\\D", "");
			MatrixCursor c;
			if (uri.equals(Phone.CONTENT_URI)) {
				c = new MatrixCursor(new String[] {Phone.NUMBER});
				// Contact 1 gets five numbers, ending 1 to 5.
				for (int i = 1; id.equals("1") && i <= 5; i++) c.addRow(new Object[] {"1380000000" + i});
			} else if (uri.equals(StructuredPostal.CONTENT_URI)) {
				c = new MatrixCursor(new String[] {StructuredPostal.DATA});
				if (id.equals("1")) c.addRow(new Object[] {"解放西路2号"});
			} else {
				c = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
				for (Object[] p : PEOPLE) if (id.isEmpty() || id.equals(p[0].toString())) c.addRow(p);
			}
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void phoneContactsSortedByPinyinAndPickPrefillsFullAdd() {
		// Registering the stub under the contacts authority makes the app's contact queries reach
		// it.
		Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
		login(STAFF);
		IntentForResult started = menu(2, 5);
		SystemContactActivity sys = start(SystemContactActivity.class, started.intent);
		ListView list = sys.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 7);
		String rows = "";
		for (int i = 0; i < 7; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView letter = row.findViewById(R.id.catalog);
			rows += (letter.getVisibility() == View.VISIBLE ? letter.getText() : "") + text(row, R.id.title) + ",";
		}
		// Names are sorted by pinyin with a letter header on each letter's first row; the digit
		// name, the empty name and null share # under one header.
		assertEquals("BBob,L李四,刘五,Z张三,#123,,,", rows);
		touch(sys, "L");
		// L jumps to row 1 and # to row 4, the first rows of those letters.
		assertEquals(1, list.getSelectedItemPosition());
		touch(sys, "#");
		assertEquals(4, list.getSelectedItemPosition());
		// Row 3 is contact 1; picking it opens full add with request code 5, prefilled with its
		// name, numbers and address.
		list.performItemClick(null, 3, 3);
		IntentForResult add = shadowOf(sys).getNextStartedActivityForResult();
		assertEquals(5, add.requestCode);
		AddCustomerActivity form = start(AddCustomerActivity.class, add.intent);
		assertEquals("张三", text(form, R.id.customer_name));
		assertEquals("13800000001", text(form, R.id.phone));
		assertEquals("13800000004", text(form, R.id.phone4));
		assertEquals("解放西路2号", text(form, R.id.road));
	}
}
