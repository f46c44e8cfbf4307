/*
 * Edits an existing company passed in the "data" intent extra. Two text fields hold its type and
 * summary, and four picker rows set its business, pay, credit and compare ratings. The label
 * arrays and their matching value arrays are loaded from resources in onCreate, and the get*
 * methods turn the stored integer codes back into labels, so those methods depend on onCreate
 * having run. Confirming checks the text, writes every edit into the same Company object and sends
 * it through the bound ServiceAdapter. callback then closes the progress dialog and, on success,
 * returns the updated company with RESULT_OK.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Company;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;

public class UpdateCompanyInfoActivity extends NeedLoginBaseActivity implements View.OnClickListener, ServiceAdapter.ServiceAdapterCallback {

	private EditText typeEt;
	private EditText remarkEt;
	private ActionBar actionBar;
	private Company company;
	private String type;
	private String remark;
	private TextView businessTv;
	private TextView creditTv;
	private TextView payTv;
	private TextView compareTv;
	private View creditBtn;
	private View compareBtn;
	private View payBtn;
	private View businessBtn;

	private ServiceAdapter serviceAdapter;

	/**
	 * Display labels for each picker, indexed the same way as the *_VALUE arrays below. They are
	 * static, so every instance shares them, and each onCreate reloads them from resources.
	 */
	private static String[] BUSINESS;
	private static String[] PAY;
	private static String[] COMPARE;
	private static String[] CREDIT;
	
	/**
	 * Integer codes stored on the Company for each picker position: entry i here is the code for
	 * label i in the matching string array, and the picker listeners rely on that pairing.
	 */
	private static int[] BUSINESS_VALUE;
	private static int[] PAY_VALUE;
	private static int[] COMPARE_VALUE;
	private static int[] CREDIT_VALUE;
	
	/**
	 * Maps the stored business code to a label: 12, 11 and 10 select entries 1, 2 and 3, and any
	 * other code falls back to entry 0. The array must therefore hold at least four entries.
	 */
	public String getBusiness(Company company) {
		return company.business == 12 ? BUSINESS[1] : (company.business == 11 ? BUSINESS[2] : (company.business == 10 ? BUSINESS[3] : BUSINESS[0]));
	}
	
	/**
	 * Same lookup for pay: codes 1, 6, 9, 10 and 12 select entries 1 to 5 in that order, and
	 * anything else selects entry 0; for example, pay 9 shows PAY[3].
	 */
	public String getPay(Company company) {
		return company.pay == 1 ? PAY[1] :(company.pay == 6 ? PAY[2] : (company.pay == 9 ? PAY[3] : (company.pay == 10 ? PAY[4] : (company.pay == 12 ? PAY[5] : PAY[0]))));
	}
	
	/**
	 * Credit codes 1, 9 and 12 select entries 1 to 3; every other value shows CREDIT[0].
	 */
	public String getCredit(Company company) {
		return company.credit == 1 ? CREDIT[1] : (company.credit == 9 ? CREDIT[2] : (company.credit == 12 ? CREDIT[3] : CREDIT[0]));
	}
	
	/**
	 * Compare codes 6 and 9 select entries 1 and 2; every other value shows COMPARE[0].
	 */
	public String getCompare(Company company) {
		return company.compare == 6 ? COMPARE[1] : (company.compare == 9 ? COMPARE[2] : COMPARE[0]);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_company_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The company to edit must be present, because the prefill below reads its fields. Every
		// later step reads and changes this same object.
		company = (Company) getIntent().getSerializableExtra("data");
		
		typeEt = (EditText) findViewById(R.id.company_type);
		remarkEt = (EditText) findViewById(R.id.company_info);
		
		actionBar = (ActionBar)findViewById(R.id.action_bar);
		actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}).addRightButton(R.drawable.ok_button, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so input of only spaces counts as empty and is rejected
				// with the matching hint before anything is sent.
				type = typeEt.getText().toString().trim();
				remark = remarkEt.getText().toString().trim();
				if (TextUtils.isEmpty(type)) {
					Toast.makeText(UpdateCompanyInfoActivity.this, getString(R.string.add_type_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(remark)) {
					Toast.makeText(UpdateCompanyInfoActivity.this, getString(R.string.add_summary_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				// The object is changed before the request is made; on success, callback hands
				// back this same object.
				company.type = type;
				company.summary = remark;
				
				// dialog comes from the base activity and stays up until callback dismisses it.
				// The request carries every company field, with the four rating codes as last
				// chosen in the pickers or as received in the intent.
				dialog.show();
				serviceAdapter.updateCompanyInfo(mApp.getToken().token, company.id, company.name, company.address, company.lat, company.lng, company.type, company.summary, company.business, company.pay, company.credit, company.compare);
			}
		}).setTitle(getString(R.string.edit_company_title));
		
		creditBtn = findViewById(R.id.credit_item);
		creditBtn.setOnClickListener(this);
		
		compareBtn = findViewById(R.id.compare_item);
		compareBtn.setOnClickListener(this);
		
		payBtn = findViewById(R.id.pay_item);
		payBtn.setOnClickListener(this);

		businessBtn = findViewById(R.id.business_item);
		businessBtn.setOnClickListener(this);
		
		typeEt.setText(company.type);
		remarkEt.setText(company.summary);
		
		// This must run before the labels below are set, which index these arrays.
		BUSINESS = getResources().getStringArray(R.array.business);
		PAY = getResources().getStringArray(R.array.pay);
		COMPARE = getResources().getStringArray(R.array.compare);
		CREDIT = getResources().getStringArray(R.array.credit);
		
		BUSINESS_VALUE = getResources().getIntArray(R.array.business_value);
		PAY_VALUE = getResources().getIntArray(R.array.pay_value);
		COMPARE_VALUE = getResources().getIntArray(R.array.compare_value);
		CREDIT_VALUE = getResources().getIntArray(R.array.credit_value);
		
		businessTv = (TextView) findViewById(R.id.company_business);
		businessTv.setText(getBusiness(company));
		
		creditTv = (TextView) findViewById(R.id.company_credit);
		creditTv.setText(getCredit(company));
		
		payTv = (TextView) findViewById(R.id.company_pay);
		payTv.setText(getPay(company));
		
		compareTv = (TextView) findViewById(R.id.company_compare);
		compareTv.setText(getCompare(company));
		
		// Responses to requests made through this adapter arrive in callback. The adapter is bound
		// here and unbound in onDestroy.
		serviceAdapter = new ServiceAdapter(this, this);
		serviceAdapter.doBindService();
	}

	@Override
	public void onClick(View v) {
		// Each row opens a list dialog built from the same string array resource as its labels, so
		// the tapped index addresses both the label array and the code array. For example, tapping
		// the third credit entry sets creditTv to CREDIT[2] and company.credit to CREDIT_VALUE[2].
		// Nothing is sent until the confirm button is pressed.
		if (v == creditBtn) {
			new AlertDialog.Builder(this).setItems(R.array.credit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					creditTv.setText(CREDIT[which]);
					company.credit = CREDIT_VALUE[which];
					dialog.dismiss();
				}
			}).create().show();
		} else if (v == payBtn) {
			new AlertDialog.Builder(this).setItems(R.array.pay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					payTv.setText(PAY[which]);
					company.pay = PAY_VALUE[which];
					dialog.dismiss();
				}
			}).create().show();
		} else if (v == businessBtn) {
			new AlertDialog.Builder(this).setItems(R.array.business, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					businessTv.setText(BUSINESS[which]);
					company.business = BUSINESS_VALUE[which];
					dialog.dismiss();
				}
			}).create().show();
		} else if (v == compareBtn) {
			new AlertDialog.Builder(this).setItems(R.array.compare, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					compareTv.setText(COMPARE[which]);
					company.compare = COMPARE_VALUE[which];
					dialog.dismiss();
				}
			}).create().show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the service binding made in onCreate.
		serviceAdapter.doUnbindService();
	}

	@Override
	public void serviceReady() {
		 
	}

	@Override
	public void callback(int messageId, Result result) {
		// The progress dialog is closed for every result, before its status is examined.
		dialog.dismiss();
		// Status -10 is reported as a network error before apiCode is checked. Results with
		// another apiCode only dismiss the progress dialog.
		if (result.statusCode == -10) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		} else if (result.apiCode == Constants.APIID_UPDATE_COMPANY) {
			// Status 1 is success. Any other status shows the server's error message and keeps the
			// screen open for another try.
			if (result.statusCode == 1) {
				Toast.makeText(this, getString(R.string.edit_company_success), Toast.LENGTH_SHORT).show();
				Intent it = new Intent();
				// level is the sum of the four rating values
				company.level = company.business + company.pay + company.credit + company.compare;
				// With, for example, business 12, pay 9, credit 1 and compare 6, level becomes 28
				// before the company is placed in the result intent and the static
				// MainActivity.refresh flag is set.
				it.putExtra("data", company);
				setResult(RESULT_OK, it);
				MainActivity.refresh = true;
				finish();
			} else {
				Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
