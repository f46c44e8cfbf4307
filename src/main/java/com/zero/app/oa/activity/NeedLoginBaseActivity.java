/*
 * Base for screens that need a login. When the application object holds no token, it opens
 * LoginActivity, shows a toast and finishes itself.
 */
package com.zero.app.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zero.app.oa.R;

public class NeedLoginBaseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mApp.getToken()==null){
			startActivity(new Intent(this, LoginActivity.class));
			Toast.makeText(this, getString(R.string.login_again), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
