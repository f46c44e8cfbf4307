/*
 * Drives check-in and visit editing end to end against the local back end. Intents and results are
 * passed between screens by hand, parceled as Android would deliver them. The server's visit
 * records are then read directly to confirm what was saved.
 */
package com.zero.app.oa.activity;

import static com.zero.app.oa.activity.CompanyInfoActivityTest.visits;
import static com.zero.app.oa.activity.ContactActivityTest.LIJIANG;
import static com.zero.app.oa.activity.ContactActivityTest.fill;
import static com.zero.app.oa.activity.ContactActivityTest.ok;
import static com.zero.app.oa.activity.ContactActivityTest.parceled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zero.app.oa.R;
import com.zero.app.oa.bean.VisitHistory;
import com.zero.app.oa.service.OaApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CheckInActivityTest extends AppTestBase {
	/**
	 * The only field the check-in forms need filled: the work content.
	 */
	static final int[] CONTENT = {R.id.content};

	/**
	 * Reads the visits recorded by uid straight from the back end, bypassing the screens, to
	 * confirm what was stored.
	 */
	private ArrayList<VisitHistory> visitsBy(String uid) {
		return (ArrayList<VisitHistory>) new OaApiClient(app).getVisitRecordByUid(app.getToken().token, uid, 0, 20).mResult;
	}

	@Test
	public void checkInWithChosenCustomerRecordsVisitFirst() {
		login(STAFF);
		// The filter extra limits the customer chooser to one company; until a customer is chosen
		// the customer block stays hidden and OK only toasts.
		CheckInActivity in = start(CheckInActivity.class, new Intent(app, CheckInActivity.class).putExtra("filter", LIJIANG));
		assertEquals(View.GONE, in.findViewById(R.id.customer_layout).getVisibility());
		ok(in);
		assertEquals(in.getString(R.string.choose_customer_first), toast());
		in.findViewById(R.id.chooseBtn).performClick();
		// Request code 8 marks the customer chooser, and the company filter is passed on to it.
		IntentForResult choose = shadowOf(in).getNextStartedActivityForResult();
		assertEquals(8, choose.requestCode);
		assertEquals(LIJIANG, choose.intent.getStringExtra("filter"));
		// The chooser is started from the captured intent, its second customer is tapped, and its
		// result is handed back as a parcel.
		ContactActivity book = start(ContactActivity.class, choose.intent);
		ContactActivityTest.tapChild(ContactActivityTest.book(book), 0, 1);
		shadowOf(in).receiveResult(choose.intent, shadowOf(book).getResultCode(), parceled(shadowOf(book).getResultIntent()));
		assertEquals(View.VISIBLE, in.findViewById(R.id.customer_layout).getVisibility());
		assertEquals("王强", text(in, R.id.customer_name));
		assertEquals(LIJIANG, text(in, R.id.customer_company));
		// Checks run in order: customer first, then work content; only when both pass does OK send
		// the visit and finish.
		ok(in);
		assertEquals(in.getString(R.string.work_content), toast());
		fill(in, CONTENT, "送新品样品");
		ok(in);
		waitFor(in::isFinishing);
		assertEquals(in.getString(R.string.check_in_success), toast());
		// The newest record on the server carries the content and the chosen customer.
		VisitHistory newest = visitsBy(STAFF).get(0);
		assertEquals("送新品样品", newest.content);
		assertEquals("王强", newest.customerName);
	}

	@Test
	public void onlyTheAuthorMayEditAVisit() {
		login(STAFF);
		// Company 1 starts with four seeded visits: row 0 belongs to the logged-in staff member,
		// row 2 to the admin.
		CompanyInfoActivity info = CompanyInfoActivityTest.open(this, "1");
		ListView list = info.findViewById(R.id.list);
		waitFor(() -> visits(info).getCount() == 4);
		visits(info).getView(0, null, list).findViewById(R.id.edit).performClick();
		IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		// Request code 10 marks an edit; the result carries the row's POSITION, so the company
		// screen updates that row in place.
		assertEquals(10, edit.requestCode);
		EditCheckInActivity form = start(EditCheckInActivity.class, parceled(edit.intent));
		assertEquals("签订订单", text(form, R.id.content));
		// Content made only of spaces is refused just like empty content.
		fill(form, CONTENT, " ");
		ok(form);
		assertEquals(form.getString(R.string.work_content), toast());
		fill(form, CONTENT, "签订年度订单");
		ok(form);
		waitFor(form::isFinishing);
		Intent data = shadowOf(form).getResultIntent();
		assertEquals(0, data.getIntExtra("POSITION", -1));
		shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, parceled(data));
		assertEquals("签订年度订单", text(visits(info).getView(0, null, list), R.id.content));
		assertEquals("签订年度订单", visitsBy(STAFF).get(0).content);

		VisitHistory admins = (VisitHistory) visits(info).getItem(2);
		// The admin's visit is opened directly, skipping the hidden edit button, to show that the
		// server itself refuses edits by others.
		EditCheckInActivity other = start(EditCheckInActivity.class, new Intent(app, EditCheckInActivity.class).putExtra("data", admins).putExtra("POSITION", 2));
		fill(other, CONTENT, "改别人的记录");
		// Reset so that waitForToast waits for the server's reply rather than returning an earlier
		// toast.
		ShadowToast.reset();
		ok(other);
		assertEquals("只能修改自己的拜访记录", waitForToast());
		assertFalse(other.isFinishing());
		// The admin's own record on the server keeps its old content.
		assertEquals("与王总谈明年合同", visitsBy(ADMIN).get(1).content);
	}
}
