/*
 * Records a check-in against a customer picked from ContactActivity, with a required description,
 * and sends it through the bound ServiceAdapter. The choose button starts ContactActivity for
 * REQUEST_CHOOSE. onActivityResult stores the returned Customer and shows its name and company,
 * and the confirm button then calls visitCustomer with that customer's id. The inherited dialog is
 * shown while the request runs and closed in callback, which finishes the screen on success.
 */
package com.zero.app.oa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;

public class CheckInActivity extends NeedLoginBaseActivity implements ServiceAdapter.ServiceAdapterCallback {

	private ServiceAdapter serviceAdapter;
	private ActionBar actionBar;
	private View chooseBtn, customerLayout;
	private EditText contentEt;
	private String filter;
	private Customer customer;
	private TextView nameTv, companyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_activity);
		actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the description counts as unsaved work; a chosen customer alone does not
				// bring up the quit dialog.
				if (!TextUtils.isEmpty(contentEt.getText().toString().trim())) {
					new AlertDialog.Builder(CheckInActivity.this).setMessage("你还未确认签到，退出后内容会消失").setPositiveButton(R.string.continue_edit, new DialogInterface.OnClickListener() {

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
				} else {
					finish();
				}
			}
		}).addRightButton(R.drawable.ok_button, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// customer is set only by a RESULT_OK return to REQUEST_CHOOSE, so confirming before
				// choosing stops here.
				if (customer == null) {
					Toast.makeText(CheckInActivity.this, R.string.choose_customer_first, Toast.LENGTH_SHORT).show();
					return;
				}

				String desc = contentEt.getText().toString().trim();
				// A blank description shows the work-content hint and sends nothing.
				if (TextUtils.isEmpty(desc)) {
					Toast.makeText(CheckInActivity.this, R.string.work_content, Toast.LENGTH_SHORT).show();
				} else {
					dialog.show();
					serviceAdapter.visitCustomer(mApp.getToken().token, customer.id, desc);
				}
			}
		}).setTitle(getString(R.string.checkin_title));

		// Passed through unchanged to ContactActivity each time the choose button is used; null
		// when the caller gave no filter.
		filter = getIntent().getStringExtra("filter");
		customerLayout = findViewById(R.id.customer_layout);
		nameTv = (TextView) findViewById(R.id.customer_name);
		companyTv = (TextView) findViewById(R.id.customer_company);
		contentEt = (EditText) findViewById(R.id.content);
		chooseBtn = findViewById(R.id.chooseBtn);
		chooseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckInActivity.this, ContactActivity.class).putExtra("mode", ContactActivity.MODE_CHOOSE).putExtra("filter", filter);
				startActivityForResult(intent, Constants.REQUEST_CHOOSE);
			}
		});
		serviceAdapter = new ServiceAdapter(this, this);
		serviceAdapter.doBindService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// REQUEST_CHOOSE must match the startActivityForResult call on chooseBtn. A cancel keeps
		// any customer chosen earlier.
		case Constants.REQUEST_CHOOSE:
			if (resultCode == RESULT_OK) {
				// The chosen Customer is read from the "data" extra, and a later choice replaces
				// an earlier one.
				customer = (Customer) data.getSerializableExtra("data");
				nameTv.setText(customer.name);
				companyTv.setText(customer.company);
				// The customer layout is revealed only once a customer has been chosen.
				customerLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding pairs with doBindService in onCreate.
		serviceAdapter.doUnbindService();
	}

	@Override
	public void serviceReady() {

	}

	@Override
	public void callback(int serviceCode, Result result) {
		// Closed for every result, including a network error, so the progress state always ends
		// here.
		dialog.dismiss();
		if (result.statusCode == -10) {
			Toast.makeText(CheckInActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// Only check-in responses are acted on. Anything else just closes the progress dialog.
		if (result.apiCode == Constants.APIID_CHECK_IN) {
			if (result.statusCode == 1) {
				Toast.makeText(CheckInActivity.this, R.string.check_in_success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// On failure the screen stays open so the same description can be sent again.
				Toast.makeText(CheckInActivity.this, result.errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
