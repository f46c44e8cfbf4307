/*
 * Tests the company screen, its detail and edit screens, and paging of its visit list. Results
 * travel back through the screen chain as parcels. The server's company list is read directly to
 * confirm the stored level.
 */
package com.zero.app.oa.activity;

import static com.zero.app.oa.activity.ContactActivityTest.LIJIANG;
import static com.zero.app.oa.activity.ContactActivityTest.fill;
import static com.zero.app.oa.activity.ContactActivityTest.ok;
import static com.zero.app.oa.activity.ContactActivityTest.parceled;
import static com.zero.app.oa.activity.ContactActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.service.OaApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CompanyInfoActivityTest extends AppTestBase {

	/**
	 * Only the id is set; the screen loads everything else from the back end.
	 */
	static CompanyInfoActivity open(AppTestBase t, String id) {
		Company c = new Company();
		c.id = id;
		return t.start(CompanyInfoActivity.class, new Intent(t.app, CompanyInfoActivity.class).putExtra("data", c));
	}

	/**
	 * A header or footer wraps the list's adapter in a HeaderViewListAdapter, so it is unwrapped
	 * to reach the visit rows.
	 */
	static ListAdapter visits(Activity a) {
		ListAdapter ad = ((ListView) a.findViewById(R.id.list)).getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/**
	 * The resource id the shown drawable was made from, to compare against Company.getLevel.
	 */
	static int levelShown(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Searches every group of the server's company list for the id and returns its level, or -1
	 * when no company has that id.
	 */
	private int serverColor(String id) {
		SparseArray<ArrayList<Company>> groups = (SparseArray<ArrayList<Company>>) new OaApiClient(app).getCompanyList(app.getToken().token).mResult;
		for (int i = 0; i < groups.size(); i++) {
			for (Company c : groups.valueAt(i)) {
				if (c.id.equals(id)) return c.level;
			}
		}
		return -1;
	}

	@Test
	public void companyShowsVisitsDetailAndEditRecomputesLevel() {
		login(STAFF);
		CompanyInfoActivity info = open(this, "1");
		waitFor(() -> text(info, R.id.company_name).equals(LIJIANG) && visits(info).getCount() == 4);
		assertEquals("地址:广西桂林市秀峰区中山中路18号", text(info, R.id.address));
		// The seeded level 45 is shown as its badge.
		assertEquals(Company.getLevel(45), levelShown(info, R.id.company_level));
		ListView list = info.findViewById(R.id.list);
		View newest = visits(info).getView(0, null, list), admins = visits(info).getView(2, null, list);
		assertEquals("签订订单", text(newest, R.id.content));
		assertEquals("拜访人：李明", text(newest, R.id.author));
		assertEquals("拜访人：张经理", text(admins, R.id.author));
		// Only a visit by the logged-in user shows an edit button.
		assertEquals(View.VISIBLE, newest.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, admins.findViewById(R.id.edit).getVisibility());
		// Four visits are less than a page of 20, so no scroll listener is installed to load more.
		assertNull(shadowOf(list).getOnScrollListener());

		info.findViewById(R.id.moreBtn).performClick();
		IntentForResult more = shadowOf(info).getNextStartedActivityForResult();
		CompanyDetailActivity detail = start(CompanyDetailActivity.class, parceled(more.intent));
		waitFor(() -> text(detail, R.id.company_evaluate).equals(detail.getString(R.string.company_evaluate_format, "大型", "预付款", "好", "优于同行")));
		GridView grid = detail.findViewById(R.id.gridview);
		assertEquals("陈静", text(grid.getAdapter().getView(1, null, grid), R.id.name));
		// A contact opened from the detail grid carries HIDE, which hides the company row on its
		// card.
		grid.performItemClick(null, 1, 1);
		Intent card = nextStarted(detail);
		assertTrue(card.getBooleanExtra("HIDE", false));
		CustomerInfoActivity hidden = start(CustomerInfoActivity.class, card);
		assertEquals(View.GONE, hidden.findViewById(R.id.company).getVisibility());

		detail.findViewById(R.id.right_button).performClick();
		IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
		UpdateCompanyInfoActivity form = start(UpdateCompanyInfoActivity.class, parceled(edit.intent));
		assertEquals("老客户，月结", text(form, R.id.company_info));
		// Setting the payment item to index 2 makes the form recompute the level from 45 to 39.
		// The result intent, the MainActivity refresh flag and the server all show 39.
		pick(form, R.id.pay_item, 2);
		ok(form);
		waitFor(form::isFinishing);
		Intent data = shadowOf(form).getResultIntent();
		assertEquals(39, ((Company) data.getSerializableExtra("data")).level);
		assertTrue(MainActivity.refresh);
		assertEquals(39, serverColor("1"));
		// The edited company flows back through the detail screen and then the company screen,
		// which redraws its badge for 39.
		shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, parceled(data));
		assertTrue(text(detail, R.id.company_evaluate).contains("经常拖欠"));
		shadowOf(info).receiveResult(more.intent, shadowOf(detail).getResultCode(), parceled(shadowOf(detail).getResultIntent()));
		assertEquals(Company.getLevel(39), levelShown(info, R.id.company_level));
	}

	@Test
	public void visitsLoadNextPageAtListEndUntilAShortPage() {
		String token = login(STAFF).token;
		// Twenty more visits through customer 102 give company 1 a full first page of 20, so the
		// screen installs a load-more listener.
		for (int i = 0; i < 20; i++) {
			new OaApiClient(app).visitCustomer(token, "102", "回访" + i);
		}
		CompanyInfoActivity info = open(this, "1");
		ListView list = info.findViewById(R.id.list);
		waitFor(() -> visits(info).getCount() == 20);
		assertNotNull(shadowOf(list).getOnScrollListener());
		// The offline attempt only toasts; the online one appends the remaining 4 as a short page,
		// after which the listener is removed.
		loadMoreOfflineThenOnline(list);
		waitFor(() -> visits(info).getCount() == 24);
		assertEquals("介绍新品，对方有意向", text(visits(info).getView(23, null, list), R.id.content));
		assertNull(shadowOf(list).getOnScrollListener());
	}

	@Test
	public void companyEditChecksTypeThenRemark() {
		login(STAFF);
		Company c = new Company();
		c.id = "5";
		UpdateCompanyInfoActivity form = start(UpdateCompanyInfoActivity.class, new Intent(app, UpdateCompanyInfoActivity.class).putExtra("data", c));
		// Type is checked before the remark; a remark of only spaces is refused too, and the form
		// stays open.
		ok(form);
		assertEquals(form.getString(R.string.add_type_hint), toast());
		fill(form, new int[] {R.id.company_type, R.id.company_info}, "五金", " ");
		ok(form);
		assertEquals(form.getString(R.string.add_summary_hint), toast());
		assertFalse(form.isFinishing());
	}
}
