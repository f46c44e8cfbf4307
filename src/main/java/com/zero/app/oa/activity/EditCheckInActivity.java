/*
 * Edits the content text of one visit record passed in the "data" extra. The ok button trims the
 * text, rejects it when empty and sends the edit through the bound ServiceAdapter. On a success
 * reply, callback copies the text into the record, returns the record with its list position to
 * the caller and closes.
 */
package com.zero.app.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.VisitHistory;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;

public class EditCheckInActivity extends NeedLoginBaseActivity implements ServiceAdapter.ServiceAdapterCallback {
	
	private ActionBar actionBar;
	private VisitHistory history;
	private TextView nameTv;
	private TextView companyTv;
	private EditText contentEt;
	private ServiceAdapter serviceAdapter;
	/**
	 * From the "POSITION" extra, -1 when absent; handed back unchanged with the result.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_checkin_activity);
		actionBar=(ActionBar)findViewById(R.id.action_bar);
		actionBar.addLeftButton(R.drawable.back_button, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		}).addRightButton(R.drawable.ok_button, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text is trimmed first, so whitespace alone counts as empty and only shows the
				// work_content prompt.
				String content=contentEt.getText().toString().trim();
				if(TextUtils.isEmpty(content)){
					Toast.makeText(EditCheckInActivity.this, R.string.work_content, Toast.LENGTH_SHORT).show();
				}else{
					dialog.show();
					// Sends the record's customer id and record id with the new text; the dialog
					// stays up until callback.
					serviceAdapter.editVisitCustomer(mApp.getToken().token, history.customerId, history.id, content);
				}
			}
		}).setTitle(getString(R.string.edit_checkin_title));
		history=(VisitHistory)getIntent().getSerializableExtra("data");
		position=getIntent().getIntExtra("POSITION", -1);
		nameTv=(TextView)findViewById(R.id.customer_name);
		nameTv.setText(history.customerName);
		companyTv=(TextView)findViewById(R.id.customer_company);
		companyTv.setText(history.company);
		contentEt=(EditText)findViewById(R.id.content);
		contentEt.setText(history.content);
		serviceAdapter=new ServiceAdapter(this, this);
		serviceAdapter.doBindService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		serviceAdapter.doUnbindService();
	}
	/**
	 * Nothing is loaded on connect; requests start only from the ok button.
	 */
	@Override
	public void serviceReady() {
		
	}
	@Override
	public void callback(int messageId, Result result) {
		// Dismissed for every reply; status -10 is shown as the network error message.
		dialog.dismiss();
		if(result.statusCode==-10){
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}else if(result.apiCode==Constants.APIID_EDIT_CHECK_IN){
			if(result.statusCode==1){
				// The record is changed only after the server reports success, so a failed edit
				// leaves it as it was.
				history.content=contentEt.getText().toString().trim();
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				Intent data=new Intent();
				data.putExtra("data", history);
				data.putExtra("POSITION", position);
				setResult(RESULT_OK, data);
				finish();
			}else{
				Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
