package com.zero.app.oa.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zero.app.oa.OaApp;
import com.zero.app.oa.R;

/**
 * Base of every screen: gives it the application and the progress dialog shown around a request.
 */
public class BaseActivity extends FragmentActivity {
	protected OaApp mApp;
	protected ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (OaApp) getApplication();
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.loading));
	}
}
