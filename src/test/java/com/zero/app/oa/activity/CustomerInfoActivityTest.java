/*
 * Drives the customer card and its edit form with Robolectric, checking both the screens and what
 * the server holds afterwards. The first test follows one customer from the card to the edit form
 * and back, re-opens the form, then sends the card's location to the main map. The second test
 * walks the form's checks one field at a time before a save goes through. Card and form are
 * started separately, and the form's result is handed back to the card by hand, so the intents
 * passed between steps are what link them.
 */
package com.zero.app.oa.activity;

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

import com.baidu.mapapi.map.MapView;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.service.OaApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoActivityTest extends AppTestBase {

	/**
	 * Puts the customer under the "data" extra, which both screens read; the seed may hold only an
	 * id.
	 */
	private Intent with(Class<?> type, Customer customer) {
		return new Intent(app, type).putExtra("data", customer);
	}

	@Test
	public void cardEditKeepsNewValuesForNextEditAndLocatesOnMap() {
		login(STAFF);
		// Only the id is set, so the name, company and job asserted next can only come from the
		// card loading customer 102 by itself.
		Customer seed = new Customer();
		seed.id = "102";
		CustomerInfoActivity card = start(CustomerInfoActivity.class, with(CustomerInfoActivity.class, seed));
		waitFor(() -> text(card, R.id.customer_name).equals("陈静"));
		assertEquals(LIJIANG, text(card, R.id.customer_company));
		assertEquals("采购主管", text(card, R.id.customer_job));
		// An empty QQ shows the unfill placeholder rather than a blank.
		assertEquals(card.getString(R.string.unfill), text(card, R.id.qq));
		card.findViewById(R.id.company).performClick();
		Intent company = nextStarted(card);
		assertEquals(CompanyInfoActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("1", ((Company) company.getSerializableExtra("data")).id);

		card.findViewById(R.id.right_button).performClick();
		// The edit form is opened for a result with request code 7, and the test starts it itself
		// from that intent.
		IntentForResult edit = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(7, edit.requestCode);
		UpdateCustomerInfoActivity form = start(UpdateCustomerInfoActivity.class, parceled(edit.intent));
		assertEquals("13922223333", text(form, R.id.phone));
		fill(form, new int[] {R.id.qq, R.id.address}, "998877", "桂林市秀峰区解放西路2号");
		ok(form);
		waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.edit_customer_success), toast());
		// Without this hand-back the card would keep the old QQ, because the form runs here as a
		// separate activity.
		shadowOf(card).receiveResult(edit.intent, Activity.RESULT_OK, parceled(shadowOf(form).getResultIntent()));
		assertEquals("998877", text(card, R.id.qq));
		// Reads the record straight from the server to check that the save reached it, including
		// the latitude 25.278 that the card's location intent later carries.
		Customer stored = (Customer) new OaApiClient(app).getCustomerInfo(app.getToken().token, "102").mResult;
		assertEquals("998877", stored.qq);
		assertEquals(25.278, stored.lat, 1e-6);

		card.findViewById(R.id.right_button).performClick();
		// The second form must show the values just saved, so the card has to pass on the customer
		// it got back, not the one it first loaded.
		UpdateCustomerInfoActivity again = start(UpdateCustomerInfoActivity.class, parceled(shadowOf(card).getNextStartedActivityForResult().intent));
		assertEquals("998877", text(again, R.id.qq));
		assertEquals("桂林市秀峰区解放西路2号", text(again, R.id.address));
		card.findViewById(R.id.locBtn).performClick();
		Intent loc = nextStarted(card);
		assertEquals("show_pop_company", loc.getStringExtra("ACTION"));
		Company at = (Company) loc.getSerializableExtra("data");
		assertEquals(25.278, at.lat, 1e-6);
		assertEquals(110.286, at.lng, 1e-6);

		// A fresh MainActivity receives the location intent as a new intent and must open the
		// company popup for it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.newIntent(loc);
		View pop = ((MapView) main.get().findViewById(R.id.bmapView)).getMap().getInfoWindow().getView();
		assertEquals(LIJIANG, text(pop, R.id.company_name));
	}

	@Test
	public void editChecksNameCompanyAddressAndSavesWhenAddressUnknown() {
		login(STAFF);
		Customer c = new Customer();
		c.id = "102";
		c.lat = 25.281;
		// Latitude 25.281 is set so the test can check that it survives a save.
		UpdateCustomerInfoActivity form = start(UpdateCustomerInfoActivity.class, with(UpdateCustomerInfoActivity.class, c));
		int[] ids = {R.id.customer_name, R.id.customer_company, R.id.address};
		// Each fill sets name, company and address in that order, and each case breaks one field,
		// so the expected hint follows the order name, then company, then address.
		fill(form, ids, "", LIJIANG, "桂林市七星区");
		ok(form);
		assertEquals(form.getString(R.string.add_customer_hint), toast());
		// A single space counts as no company.
		fill(form, ids, "陈静", " ", "桂林市七星区");
		ok(form);
		assertEquals(form.getString(R.string.add_company_hint), toast());
		// This padded, shorter address is refused with the address hint, and the form stays open.
		fill(form, ids, "陈静", LIJIANG, " 桂林市七 ");
		ok(form);
		assertEquals(form.getString(R.string.add_address_hint), toast());
		assertFalse(form.isFinishing());
		fill(form, ids, "陈静", LIJIANG, "桂林市七星区某路");
		ok(form);
		waitFor(form::isFinishing);
		Customer saved = (Customer) shadowOf(form).getResultIntent().getSerializableExtra("data");
		assertEquals("桂林市七星区某路", saved.address);
		Customer stored = (Customer) new OaApiClient(app).getCustomerInfo(app.getToken().token, "102").mResult;
		assertEquals("桂林市七星区某路", stored.address);
		// The stored latitude is still the 25.281 passed in.
		assertEquals(25.281, stored.lat, 1e-6);
	}
}
