/*
 * Signs a user in with a company code, account and password. The login button checks that the
 * agreement box is ticked and that all three fields are filled, then shows the inherited dialog
 * and asks the bound ServiceAdapter to log in. The answer comes back through callback(). There the
 * dialog is dismissed and, on success, the company code and account are saved to
 * SharedPreferences, the returned Token is handed to the application object, and MainActivity is
 * opened. The fields are prefilled from the same preferences when the screen is created.
 */
package com.zero.app.oa.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zero.app.oa.Constants;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Token;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.widget.ActionBar;

/**
 * The lint check is suppressed because the editor is obtained once in onCreate and committed only
 * later, inside callback().
 */
@SuppressLint("CommitPrefEdits")
public class LoginActivity extends BaseActivity implements ServiceAdapter.ServiceAdapterCallback {

	/**
	 * These three keys name the saved values in the preferences file opened in onCreate.
	 */
	private static final String ACCOUNT = "account";
	private static final String PWD = "pwd";
	private static final String APPCODE = "appcode";
	private ActionBar actionBar;
	private EditText companyEt;
	private EditText accountEt;
	private EditText passwordEt;
	private View loginBtn;
	private CheckBox agreementCheckbox;
	private TextView agreement;
	
	private String company;
	private String account;
	private String password;
	
	private SharedPreferences mConfig;
	/**
	 * One editor is kept for the activity's lifetime, and its edits are committed only after a
	 * successful login.
	 */
	private SharedPreferences.Editor editor;
	private ServiceAdapter serviceAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.login_activity);
	    
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
	    		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    actionBar = (ActionBar) findViewById(R.id.action_bar);
	    actionBar.setTitle(getString(R.string.login_title));
	    loginBtn = findViewById(R.id.login_button);
	    loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order: the agreement box, then company, account and
				// password. Only the first failing check shows its toast. Because values are
				// trimmed, a field holding only spaces counts as empty.
				if(agreementCheckbox.isChecked()){
					company = companyEt.getText().toString().trim();
					account = accountEt.getText().toString().trim();
					password = passwordEt.getText().toString().trim();
					
					if(TextUtils.isEmpty(company)){
						Toast.makeText(LoginActivity.this, getString(R.string.company_hint), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(account)){
						Toast.makeText(LoginActivity.this, getString(R.string.account_hint), Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(password)){
						Toast.makeText(LoginActivity.this, getString(R.string.password_hint), Toast.LENGTH_SHORT).show();
					}else{
						// The dialog stays up until callback() dismisses it, whatever the result.
						dialog.show();
						serviceAdapter.login(account, password, company);
					}
				}else{
					Toast.makeText(LoginActivity.this, "请同意注册协议", Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	    // The click listener above reads these fields, which are assigned only after it is set.
	    // This works because no click can be handled before onCreate returns.
	    companyEt = (EditText) findViewById(R.id.companyEt);
	    accountEt = (EditText) findViewById(R.id.accountEt);
	    passwordEt = (EditText) findViewById(R.id.passwordEt);
	    
	    agreement = (TextView) findViewById(R.id.agreement);
	    agreementCheckbox = (CheckBox) findViewById(R.id.agree);
	    agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap on the agreement text builds a fresh WebView with JavaScript enabled.
				// It loads the bundled license page and shows it in a dialog with a single OK
				// button.
				WebView webView = (WebView) getLayoutInflater().inflate(R.layout.license, null, false);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl("file:///android_asset/license.html");
				AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this).setTitle("注册协议").setView(webView).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				dialog.show();
			}
		});
	    
		mConfig = getSharedPreferences(Constants.CONFIG_NAME, Context.MODE_PRIVATE);
		editor = mConfig.edit();
		
		// Keys that are missing read as empty strings. Because a successful login removes PWD, the
		// password field is empty after any successful login.
		companyEt.setText(mConfig.getString(APPCODE, ""));
		accountEt.setText(mConfig.getString(ACCOUNT, ""));
		passwordEt.setText(mConfig.getString(PWD, ""));
		
		// Binding starts here, but nothing waits for it: serviceReady() is empty, and a login
		// request is only sent from the button.
		serviceAdapter = new ServiceAdapter(this, this);
		serviceAdapter.doBindService();
	}

	@Override
	public void serviceReady() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		serviceAdapter.doUnbindService();
	}

	@Override
	public void callback(int messageId, Result result) {
		// The dialog is dismissed before any checks. A statusCode of -10 is reported as a network
		// error without looking at apiCode.
		dialog.dismiss();
		// -10: network failure, 1: success
		if(result.statusCode==-10){
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}else{
			// Results for any other API id are ignored here.
			if(result.apiCode==Constants.APIID_LOGIN){
				if(result.statusCode==1){
					editor.putString(ACCOUNT, account);
					editor.putString(APPCODE, company);
					// The password is not kept; one stored by an older version is removed.
					editor.remove(PWD);
					editor.commit();
					
					// On success mResult holds the Token. It is stored on the application object,
					// which NeedLoginBaseActivity checks. finish() takes this screen off the back
					// stack, so Back from MainActivity does not return here.
					Token token = (Token) result.mResult;
					mApp.setToken(token);
					startActivity(new Intent(this, MainActivity.class));
					finish();
				}else{
					Toast.makeText(this, result.errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
