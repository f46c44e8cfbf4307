package com.zero.app.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zero.app.oa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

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
		assertEquals(STAFF, app.getSharedPreferences("7f628cf", Context.MODE_PRIVATE).getString("account", null));
	}
}
