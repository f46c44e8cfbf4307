/*
 * Checks the login screen: a right password keeps a token and opens the map, the form's checks
 * fire in a fixed order, a wrong password shows the server's message, and the agreement link opens
 * the license page.
 */
package com.zero.app.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zero.app.oa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

	/**
	 * Fills every field and ticks the agreement box, so any failure left comes from the values
	 * given.
	 */
	private void fill(LoginActivity activity, String company, String account, String password) {
		((EditText) activity.findViewById(R.id.companyEt)).setText(company);
		((EditText) activity.findViewById(R.id.accountEt)).setText(account);
		((EditText) activity.findViewById(R.id.passwordEt)).setText(password);
		((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
	}

	@Test
	public void rightPasswordKeepsTokenAndOpensMap() {
		LoginActivity activity = start(LoginActivity.class);
		fill(activity, APPCODE, STAFF, PASSWORD);
		activity.findViewById(R.id.login_button).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals(STAFF, app.getToken().uid);
		assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// The account is remembered in shared preferences but the password is not, so the next
		// LoginActivity refills company and account and leaves the password empty.
		assertEquals(STAFF, app.getSharedPreferences("7f628cf", Context.MODE_PRIVATE).getString("account", null));
		assertNull(app.getSharedPreferences("7f628cf", Context.MODE_PRIVATE).getString("pwd", null));
		LoginActivity again = start(LoginActivity.class);
		assertEquals(APPCODE, text(again, R.id.companyEt));
		assertEquals(STAFF, text(again, R.id.accountEt));
		assertEquals("", text(again, R.id.passwordEt));
	}

	private static String clickLogin(LoginActivity activity) {
		// Reads the toast right after the click with no wait, so it suits only checks that answer
		// at once.
		activity.findViewById(R.id.login_button).performClick();
		return toast();
	}

	@Test
	public void formChecksRunInOrder() {
		LoginActivity activity = start(LoginActivity.class);
		// The agreement box is checked before any field; each following line fixes one thing and
		// expects the next field's hint.
		assertEquals("请同意注册协议", clickLogin(activity));
		((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
		assertEquals(activity.getString(R.string.company_hint), clickLogin(activity));
		((EditText) activity.findViewById(R.id.companyEt)).setText(APPCODE);
		assertEquals(activity.getString(R.string.account_hint), clickLogin(activity));
		((EditText) activity.findViewById(R.id.accountEt)).setText(STAFF);
		assertEquals(activity.getString(R.string.password_hint), clickLogin(activity));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		LoginActivity activity = start(LoginActivity.class);
		fill(activity, APPCODE, STAFF, "654321");
		activity.findViewById(R.id.login_button).performClick();
		// This check needs the server, so the toast is waited for; on failure no token is kept and
		// the screen stays open.
		assertEquals("账号或密码错误", waitForToast());
		assertNull(app.getToken());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void agreementLinkShowsLicense() {
		LoginActivity activity = start(LoginActivity.class);
		activity.findViewById(R.id.agreement).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's content view is a WebView pointed at the bundled license page.
		WebView web = (WebView) shadowOf(dialog).getView();
		assertEquals("file:///android_asset/license.html", shadowOf(web).getLastLoadedUrl());
	}
}
