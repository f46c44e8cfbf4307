/*
 * Collects a new customer's details, checks the required ones, turns the joined address into
 * coordinates with the Baidu geocoder, and then asks the bound ServiceAdapter to add the customer.
 * Control runs from the confirm button to mSearch.geocode, then to the geocode listener, which
 * sends the add request, and finally to callback. Callback either returns the company through
 * setResult and closes, or first opens AddCompanyActivity. The confirm handler stores the trimmed
 * input in fields that the listener reads later. The inherited dialog stays shown from the geocode
 * call until a failed geocode or callback closes it, and a Customer passed as the "data" extra
 * prefills some inputs.
 */
package com.zero.app.oa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.AddCustomerResp;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;

public class AddCustomerActivity extends NeedLoginBaseActivity implements ServiceAdapter.ServiceAdapterCallback {

	private ServiceAdapter serviceAdapter;
	private ActionBar actionBar;
	private EditText nameEt, companyEt, provinceEt, cityEt, areaEt, roadEt, jobEt, phoneEt, phone2Et, phone3Et, phone4Et,
			qqEt, wechatEt, birthdayEt, remarkEt, interestEt;
	/**
	 * Filled from the inputs on each confirm and read later by the geocode listener, so they are
	 * set before geocode is called; address holds the joined province, city, area and road.
	 */
	private String name, company, phone, phone2, phone3, address, phone4, qq, wechat, birthday, remark, interest, job;
	private Customer customer;
	/**
	 * Created in onCreate and destroyed in onDestroy; its one listener is what sends the add
	 * request.
	 */
	private GeoCoder mSearch;
	/**
	 * Set only from a successful geocode result, just before they are sent with addCustomer.
	 */
	private double lat, lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_customer_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Null when the caller passed no "data" extra, in which case no input is prefilled.
		customer = (Customer) getIntent().getSerializableExtra("data");
		actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves at once only when all sixteen inputs are blank after trimming; text in
				// even one field brings up the quit dialog, so typed data is never dropped without
				// a prompt.
				if (TextUtils.isEmpty(nameEt.getText().toString().trim())
						&& TextUtils.isEmpty(companyEt.getText().toString().trim())
						&& TextUtils.isEmpty(jobEt.getText().toString().trim())
						&& TextUtils.isEmpty(phoneEt.getText().toString().trim())
						&& TextUtils.isEmpty(phone2Et.getText().toString().trim())
						&& TextUtils.isEmpty(phone3Et.getText().toString().trim())
						&& TextUtils.isEmpty(phone4Et.getText().toString().trim())
						&& TextUtils.isEmpty(qqEt.getText().toString().trim())
						&& TextUtils.isEmpty(wechatEt.getText().toString().trim())
						&& TextUtils.isEmpty(birthdayEt.getText().toString().trim())
						&& TextUtils.isEmpty(remarkEt.getText().toString().trim())
						&& TextUtils.isEmpty(interestEt.getText().toString().trim())
						&& TextUtils.isEmpty(provinceEt.getText().toString().trim())
						&& TextUtils.isEmpty(cityEt.getText().toString().trim())
						&& TextUtils.isEmpty(areaEt.getText().toString().trim())
						&& TextUtils.isEmpty(roadEt.getText().toString().trim())) {
					finish();
				} else {
					new AlertDialog.Builder(AddCustomerActivity.this).setMessage(R.string.quite_add).setPositiveButton(R.string.continue_edit, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.exist, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create().show();
				}
			}
		}).addRightButton(R.drawable.ok_button, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				company = companyEt.getText().toString().trim();
				name = nameEt.getText().toString().trim();
				job = jobEt.getText().toString().trim();
				phone = phoneEt.getText().toString().trim();
				phone2 = phone2Et.getText().toString().trim();
				phone3 = phone3Et.getText().toString().trim();
				phone4 = phone4Et.getText().toString().trim();
				qq = qqEt.getText().toString().trim();
				wechat = wechatEt.getText().toString().trim();
				birthday = birthdayEt.getText().toString().trim();
				remark = remarkEt.getText().toString().trim();
				interest = interestEt.getText().toString().trim();

				String province = provinceEt.getText().toString().trim();
				String city = cityEt.getText().toString().trim();
				String area = areaEt.getText().toString().trim();
				String road = roadEt.getText().toString().trim();
				// Required fields are checked in the order name, company, city, area, road, and
				// the first empty one shows its hint and stops the submit. Province and the phone
				// fields are not required.
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(AddCustomerActivity.this, getString(R.string.add_customer_hint), Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(company)) {
					Toast.makeText(AddCustomerActivity.this, getString(R.string.add_company_hint), Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(city)) {
					Toast.makeText(AddCustomerActivity.this, getString(R.string.add_city_hint), Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(area)) {
					Toast.makeText(AddCustomerActivity.this, getString(R.string.add_area_hint), Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(road)) {
					Toast.makeText(AddCustomerActivity.this, getString(R.string.add_road_hint), Toast.LENGTH_SHORT).show();
					return;
				}

				// Parts are joined with no separator and province may be empty; for example
				// province "", city "X", area "Y", road "Z" gives "XYZ".
				address = province + city + area + road;

				// Optional fields missing: warn first, then geocode anyway
				if (TextUtils.isEmpty(qq) || TextUtils.isEmpty(wechat) || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(remark) || TextUtils.isEmpty(interest)) {
					new AlertDialog.Builder(AddCustomerActivity.this).setMessage(R.string.not_finish_hint).setPositiveButton(R.string.known, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							// The progress dialog and geocode start only after the warning is
							// acknowledged, and the return below keeps them from also starting
							// straight away.
							dialog.show();
							mSearch.geocode(new GeoCodeOption().city("").address(address));
						}
					}).create().show();
					return;
				}

				// With every optional field filled, geocoding starts without a warning; the dialog
				// stays up until the listener or callback dismisses it.
				dialog.show();
				mSearch.geocode(new GeoCodeOption().city("").address(address));
			}
		}).setTitle(getString(R.string.add_title));

		nameEt = (EditText) findViewById(R.id.customer_name);
		provinceEt = (EditText) findViewById(R.id.province);
		cityEt = (EditText) findViewById(R.id.city);
		areaEt = (EditText) findViewById(R.id.area);
		roadEt = (EditText) findViewById(R.id.road);
		companyEt = (EditText) findViewById(R.id.customer_company);
		jobEt = (EditText) findViewById(R.id.position);
		phoneEt = (EditText) findViewById(R.id.phone);
		phone2Et = (EditText) findViewById(R.id.phone2);
		phone3Et = (EditText) findViewById(R.id.phone3);
		phone4Et = (EditText) findViewById(R.id.phone4);
		qqEt = (EditText) findViewById(R.id.qq);
		wechatEt = (EditText) findViewById(R.id.wechat);
		birthdayEt = (EditText) findViewById(R.id.birthday);
		interestEt = (EditText) findViewById(R.id.interest);
		remarkEt = (EditText) findViewById(R.id.remark);

		// The listener field gets its value from its initializer before onCreate runs, so it is
		// already non-null when registered here.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);

		// Only name, the four phones and the address are prefilled, and the whole stored address
		// goes into the road input.
		if (customer != null) {
			nameEt.setText(customer.name);
			phoneEt.setText(customer.phone);
			phone2Et.setText(customer.phone2);
			phone3Et.setText(customer.phone3);
			phone4Et.setText(customer.phone4);
			roadEt.setText(customer.address);
		}

		// Bound for the activity's lifetime and unbound in onDestroy; serviceReady is empty, so
		// nothing here waits for the binding to complete.
		serviceAdapter = new ServiceAdapter(this, this);
		serviceAdapter.doBindService();
	}

	/**
	 * Receives the geocode result for the address built by the confirm handler.
	 */
	private OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// A null or failed result ends the submit here: the dialog is closed and no add
			// request is sent.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				dialog.dismiss();
				Toast.makeText(AddCustomerActivity.this, R.string.cant_parser_address, Toast.LENGTH_SHORT).show();
			} else {
				lat = result.getLocation().latitude;
				lng = result.getLocation().longitude;
				// The dialog stays shown until callback dismisses it when the add response
				// arrives; the token comes from the inherited app object.
				serviceAdapter.addCustomer(mApp.getToken().token, name, company, address, lat, lng, job, phone, phone2, phone3, phone4, qq, wechat, interest, remark, birthday);
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}
	};

	@Override
	public void serviceReady() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding and destroying the geocoder pair with their setup in onCreate.
		serviceAdapter.doUnbindService();
		mSearch.destroy();
	}

	@Override
	public void callback(int serviceCode, Result result) {
		// Dismissed first for every result, so any response, including a network error or another
		// API's reply, ends the progress state.
		dialog.dismiss();
		// A statusCode of -10 is shown as a network error and skips the API checks below.
		if (result.statusCode == -10) {
			Toast.makeText(AddCustomerActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.apiCode == Constants.APIID_ADD_CUSTOMER) {
			if (result.statusCode == 1) {
				final AddCustomerResp resp = (AddCustomerResp) result.mResult;
				// The result is set before branching so the caller receives resp.company whether
				// this screen closes now or after AddCompanyActivity returns.
				Intent data = new Intent().putExtra("data", resp.company);
				setResult(RESULT_OK, data);
				// When company_exist is false, the user is sent to AddCompanyActivity with request
				// code REQUEST_ADD. onActivityResult then closes this screen.
				if (resp.company_exist) {
					Toast.makeText(AddCustomerActivity.this, getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					new AlertDialog.Builder(AddCustomerActivity.this).setMessage(R.string.company_dialog_message).setPositiveButton(R.string.fine, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(AddCustomerActivity.this, AddCompanyActivity.class).putExtra("data", resp.company);
							startActivityForResult(intent, Constants.REQUEST_ADD);
						}
					}).create().show();
				}

			} else {
				// On a failed add the screen stays open with the input intact, so the user can
				// confirm again.
				Toast.makeText(AddCustomerActivity.this, result.errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from REQUEST_ADD closes this screen, including a cancel. The caller's result is
		// replaced only when data came back; otherwise it keeps resp.company from callback.
		if (requestCode == Constants.REQUEST_ADD) {
			if (data != null) {
				setResult(RESULT_OK, data);
			}
			Toast.makeText(AddCustomerActivity.this, getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
