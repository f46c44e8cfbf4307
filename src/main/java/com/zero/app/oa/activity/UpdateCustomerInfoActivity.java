/*
 * Edits an existing customer passed in the "data" intent extra. Thirteen text fields are prefilled
 * from it; on confirm they are read back, checked and copied onto that same Customer. Before
 * sending, the address is geocoded with the Baidu GeoCoder. The geocoder's result listener then
 * calls the ServiceAdapter update with the collected fields and the resolved coordinates, so the
 * request goes out from the geocoder callback rather than from the click. callback closes the
 * progress dialog and, on success, returns the updated customer with RESULT_OK.
 */
package com.zero.app.oa.activity;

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
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;

public class UpdateCustomerInfoActivity extends NeedLoginBaseActivity implements ServiceAdapter.ServiceAdapterCallback {

	private ActionBar actionBar;
	private EditText nameEt;
	private EditText companyEt;
	private EditText jobEt;
	private EditText phoneEt;
	private EditText phone2Et;
	private EditText phone3Et;
	private EditText phone4Et;
	private EditText qqEt;
	private EditText wechatEt;
	private EditText birthdayEt;
	private EditText addressEt;
	private EditText interestEt;
	private EditText remarkEt;

	/**
	 * Trimmed copies of the fields, taken on confirm. The geocoder listener sends these values,
	 * not the Customer fields, in the update request.
	 */
	private String name;
	private String company;
	private String job;
	private String phone;
	private String phone2;
	private String phone3;
	private String phone4;
	private String qq;
	private String wechat;
	private String birthday;
	private String remark;
	private String address;
	private String interest;
	private GeoCoder mSearch;

	/**
	 * Coordinates from the latest geocode; both are reset to 0 when geocoding fails.
	 */
	private double lat;
	private double lng;

	private Customer customer;

	private ServiceAdapter serviceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_info_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The customer to edit must be present, because the prefill below reads its fields; the
		// confirm handler and the geocoder listener change this same object.
		customer = (Customer) getIntent().getSerializableExtra("data");

		actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).addRightButton(R.drawable.ok_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every field is read and trimmed first, and then only name, company and address
				// are checked, so the other fields may be empty.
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
				address = addressEt.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(UpdateCustomerInfoActivity.this, getString(R.string.add_customer_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(company)) {
					Toast.makeText(UpdateCustomerInfoActivity.this, getString(R.string.add_company_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				// The address must be at least five characters after trimming: "Main" is rejected
				// with the address hint, while "12 Main" passes.
				if (TextUtils.isEmpty(address) || address.length() < 5) {
					Toast.makeText(UpdateCustomerInfoActivity.this, getString(R.string.add_address_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The customer is updated locally before geocoding starts; on success, callback
				// returns this same object.
				customer.remark = remark;
				customer.name = name;
				customer.company = company;
				customer.address = address;
				customer.interest = interest;
				customer.birthday = birthday;
				customer.job = job;
				customer.phone = phone;
				customer.phone2 = phone2;
				customer.phone3 = phone3;
				customer.phone4 = phone4;
				customer.qq = qq;
				customer.wechat = wechat;
				
				dialog.show();
				// the update request is sent once the address has been geocoded
				mSearch.geocode(new GeoCodeOption().city("").address(address));
			}
		}).setTitle(getString(R.string.edit_title));

		nameEt = (EditText) findViewById(R.id.customer_name);
		addressEt = (EditText) findViewById(R.id.address);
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

		nameEt.setText(customer.name);
		addressEt.setText(customer.address);
		companyEt.setText(customer.company);
		jobEt.setText(customer.job);
		phoneEt.setText(customer.phone);
		phone2Et.setText(customer.phone2);
		phone3Et.setText(customer.phone3);
		phone4Et.setText(customer.phone4);
		qqEt.setText(customer.qq);
		wechatEt.setText(customer.wechat);
		birthdayEt.setText(customer.birthday);
		interestEt.setText(customer.interest);
		remarkEt.setText(customer.remark);

		// The listener field is already assigned when the geocoder is created and registered here.
		// The geocoder is destroyed in onDestroy.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(onGetGeoCoderResultListener);

		serviceAdapter = new ServiceAdapter(this, this);
		serviceAdapter.doBindService();
	}

	/**
	 * This is assigned at construction, so it is non-null when onCreate registers it.
	 */
	private OnGetGeoCoderResultListener onGetGeoCoderResultListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}

		// Runs after each geocode started by the confirm button. On a null or failed result, lat
		// and lng become 0 and the customer's stored coordinates are left unchanged; on success,
		// both the fields and the customer take the new location. Either way the update request is
		// sent, so a failed lookup still saves the text fields.
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				lat = 0;
				lng = 0;
			} else {
				lat = result.getLocation().latitude;
				lng = result.getLocation().longitude;
				customer.lat = lat;
				customer.lng = lng;
			}
			// The token comes from the base activity's app object, and customer.id selects the
			// record to update.
			serviceAdapter.updateCustomerInfo(mApp.getToken().token, customer.id, name, company, address, lat, lng, job, phone, phone2, phone3, phone4, qq, wechat, interest, remark, birthday);
		}
	};

	@Override
	public void serviceReady() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		serviceAdapter.doUnbindService();
		// Releases both the service binding and the geocoder created in onCreate.
		mSearch.destroy();
	}

	@Override
	public void callback(int messageId, Result result) {
		// The progress dialog is closed for every result, before its status is examined.
		dialog.dismiss();
		// Status -10 is reported as a network error before apiCode is checked. Results with
		// another apiCode only dismiss the progress dialog.
		if (result.statusCode == -10) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		} else if (result.apiCode == Constants.APIID_EDIT_CUSTOMER) {
			// Status 1 is success. Any other status shows the server's error message and leaves
			// the edits on screen.
			if (result.statusCode == 1) {
				Toast.makeText(this, getString(R.string.edit_customer_success), Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				it.putExtra("data", customer);
				setResult(RESULT_OK, it);
				finish();
			} else {
				Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for REQUEST_ADD closes this screen with RESULT_OK and the add-success message
		// whatever its resultCode; other request codes are ignored.
		if (requestCode == Constants.REQUEST_ADD) {
			setResult(RESULT_OK);
			Toast.makeText(this, getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
