/*
 * Shows one customer's details. It starts from the Customer passed in the "data" extra and
 * replaces it with the server's copy once the bound service answers. fillData writes each field
 * into its TextView, showing the unfill string for empty values, and runs on create, after the
 * server reply and after an edit returns. The customer field is shared state: the edit, map and
 * company buttons read it at click time, so they act on the latest copy. The "HIDE" extra hides
 * the company row.
 */
package com.zero.app.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;

public class CustomerInfoActivity extends NeedLoginBaseActivity implements ServiceAdapter.ServiceAdapterCallback {
	
	private ActionBar actionBar;
	/**
	 * Must be set from the "data" extra before initViews, because fillData reads its fields
	 * straight away.
	 */
	private Customer customer;
	private TextView companyTv;
	private TextView companyNameTv;
	private TextView customerNameTv;
	private TextView birthdayTv;
	private TextView jobTv;
	private TextView remarkTv;
	private TextView qqTv;
	private TextView wechatTv;
	private TextView interestTv;
	private TextView addressTv;
	private TextView phone1Tv;
	private TextView phone2Tv;
	private TextView phone3Tv;
	private TextView phone4Tv;
	private View locBtn;
	private ServiceAdapter serviceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_info_activity);
		customer=(Customer)getIntent().getSerializableExtra("data");
		// Only the tappable company row is hidden; the company name still shows in companyNameTv.
		boolean hide=getIntent().getBooleanExtra("HIDE", false);
		actionBar=(ActionBar)findViewById(R.id.action_bar);
		actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}).addRightButton(R.drawable.edit_button, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(CustomerInfoActivity.this, UpdateCustomerInfoActivity.class);
				intent.putExtra("data", customer);
				// REQUEST_EDIT: the customer returned by the edit screen is redrawn in
				// onActivityResult.
				startActivityForResult(intent, Constants.REQUEST_EDIT);
			}
		}).setTitle(getString(R.string.customer_info_title));
		// Fills the views from the intent copy before the service binds, so the screen shows data
		// while the fetch is pending.
		initViews();
		if(hide){
			companyTv.setVisibility(View.GONE);
		}
		locBtn=findViewById(R.id.locBtn);
		locBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a Company from the customer's company name, coordinates and company id at
				// click time and hands it to MainActivity with the "show_pop_company" action.
				Company company=new Company();
				company.name=customer.company;
				company.lat=customer.lat;
				company.lng=customer.lng;
				company.id=customer.companyId;
				Intent intent=new Intent(CustomerInfoActivity.this, MainActivity.class);
				intent.putExtra("data", company);
				intent.putExtra("ACTION", "show_pop_company");
				startActivity(intent);
				
			}
		});
		// Binding is asynchronous; the fetch starts in serviceReady.
		serviceAdapter=new ServiceAdapter(this, this);
		serviceAdapter.doBindService();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==Constants.REQUEST_EDIT){
			if(resultCode==RESULT_OK){
				// The edited copy replaces the field, so the edit, map and company buttons use it.
				customer=(Customer)data.getSerializableExtra("data");
				fillData(customer);
			}
		}
	}
	/**
	 * Must run after setContentView: it looks up every view and then calls fillData, which needs
	 * all of them assigned.
	 */
	private void initViews(){
		companyTv=(TextView)findViewById(R.id.company);
		companyTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The company screen gets only the name, the id and the customer's address; other
				// Company fields are left unset.
				Intent intent=new Intent(CustomerInfoActivity.this,CompanyInfoActivity.class);
				Company company=new Company();
				company.name=customer.company;
				company.id=customer.companyId;
				company.address=customer.address;
				intent.putExtra("data", company);
				startActivity(intent);
			}
		});
		companyNameTv=(TextView)findViewById(R.id.customer_company);
		customerNameTv=(TextView)findViewById(R.id.customer_name);
		birthdayTv=(TextView)findViewById(R.id.birthday);
		jobTv=(TextView)findViewById(R.id.customer_job);
		remarkTv=(TextView)findViewById(R.id.remark);
		qqTv=(TextView)findViewById(R.id.qq);
		wechatTv=(TextView)findViewById(R.id.wechat);
		interestTv=(TextView)findViewById(R.id.interest);
		addressTv=(TextView)findViewById(R.id.address);
		phone1Tv=(TextView)findViewById(R.id.phone1);
		phone2Tv=(TextView)findViewById(R.id.phone2);
		phone3Tv=(TextView)findViewById(R.id.phone3);
		phone4Tv=(TextView)findViewById(R.id.phone4);
		fillData(customer);
	}
	private void fillData(Customer customer){
		// Each field falls back to the unfill string when null or empty.
		companyTv.setText(TextUtils.isEmpty(customer.company)?getString(R.string.unfill):customer.company);
		// The left icon comes from Company.getLevel for the customer's company level, and the
		// right side always shows the arrow.
		companyTv.setCompoundDrawablesWithIntrinsicBounds(Company.getLevel(customer.companyLevel), 0, R.mipmap.right_arrow, 0);
		companyNameTv.setText(TextUtils.isEmpty(customer.company)?getString(R.string.unfill):customer.company);
		customerNameTv.setText(TextUtils.isEmpty(customer.name)?getString(R.string.unfill):customer.name);
		birthdayTv.setText(TextUtils.isEmpty(customer.birthday)?getString(R.string.unfill):customer.birthday);
		jobTv.setText(TextUtils.isEmpty(customer.job)?getString(R.string.unfill):customer.job);
		remarkTv.setText(TextUtils.isEmpty(customer.remark)?getString(R.string.unfill):customer.remark);
		qqTv.setText(TextUtils.isEmpty(customer.qq)?getString(R.string.unfill):customer.qq);
		wechatTv.setText(TextUtils.isEmpty(customer.wechat)?getString(R.string.unfill):customer.wechat);
		interestTv.setText(TextUtils.isEmpty(customer.interest)?getString(R.string.unfill):customer.interest);
		addressTv.setText(TextUtils.isEmpty(customer.address)?getString(R.string.unfill):customer.address);
		// The customer's phone, phone2, phone3 and phone4 fields go to the four phone rows in that
		// order.
		phone1Tv.setText(TextUtils.isEmpty(customer.phone)?getString(R.string.unfill):customer.phone);
		phone2Tv.setText(TextUtils.isEmpty(customer.phone2)?getString(R.string.unfill):customer.phone2);
		phone3Tv.setText(TextUtils.isEmpty(customer.phone3)?getString(R.string.unfill):customer.phone3);
		phone4Tv.setText(TextUtils.isEmpty(customer.phone4)?getString(R.string.unfill):customer.phone4);
	}
	@Override
	public void serviceReady() {
		// The dialog stays up until callback; the request uses the id of the customer from the
		// intent.
		dialog.show();
		serviceAdapter.getCustomerInfo(mApp.getToken().token, customer.id);
	}
	@Override
	public void callback(int messageId, Result result) {
		dialog.dismiss();
		if(result.statusCode==-10){
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}else if(result.apiCode==Constants.APIID_GET_CUSTOMER_INFO){
			if(result.statusCode==1){
				// The server's copy replaces the field, so later button clicks use it.
				customer=(Customer)result.mResult;
				fillData(customer);
			}else{
				Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds so no replies arrive after the screen is gone.
		serviceAdapter.doUnbindService();
	}

}
