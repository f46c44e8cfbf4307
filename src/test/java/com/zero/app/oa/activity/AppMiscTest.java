/*
 * Robolectric tests run against the local back end set up in AppTestBase. They check that login is
 * refused offline and that an unbound service adapter refuses requests. They also cover the
 * redirect to login without a token, the push handlers, the shared toast, and how OaApiClient maps
 * customer groups, errors and customer fields.
 */
package com.zero.app.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Customer;
import com.zero.app.oa.service.OaApiClient;
import com.zero.app.oa.service.Result;
import com.zero.app.oa.service.ServiceAdapter;
import com.zero.app.oa.util.MyToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppMiscTest extends AppTestBase {

	/**
	 * A callback that ignores everything, for adapters whose results the test never reads.
	 */
	private static final ServiceAdapter.ServiceAdapterCallback NOBODY = new ServiceAdapter.ServiceAdapterCallback() {
		public void serviceReady() {
		}

		public void callback(int messageId, Result result) {
		}
	};

	@Test
	public void offlineLoginSendsNothing() {
		LoginActivity activity = start(LoginActivity.class);
		// Removing the active network makes the connectivity check report offline before the
		// click.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) activity.findViewById(R.id.companyEt)).setText(APPCODE);
		((EditText) activity.findViewById(R.id.accountEt)).setText(STAFF);
		((EditText) activity.findViewById(R.id.passwordEt)).setText(PASSWORD);
		((CheckBox) activity.findViewById(R.id.agree)).setChecked(true);
		activity.findViewById(R.id.login_button).performClick();
		// The only effect is the network-error toast; no token is stored because no request went
		// out.
		assertEquals(app.getString(R.string.network_error), waitForToast());
		assertNull(app.getToken());
	}

	@Test
	public void unboundAdapterSendsNothing() {
		// The adapter returns -1 instead of a message id when no service is bound, both before
		// binding and after unbinding.
		assertEquals(-1, new ServiceAdapter(app, NOBODY).login(STAFF, PASSWORD, APPCODE));
		ServiceAdapter adapter = new ServiceAdapter(app, NOBODY);
		adapter.doBindService();
		// waitFor pumps the main looper so the bind callback can run and mark the service ready.
		waitFor(adapter::isServiceReady);
		adapter.doUnbindService();
		assertEquals(-1, adapter.login(STAFF, PASSWORD, APPCODE));
	}

	@Test
	public void screenWithoutTokenSendsToLogin() {
		SearchActivity activity = start(SearchActivity.class);
		// With no stored token the screen starts the login screen, shows a toast and finishes
		// itself.
		assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals(app.getString(R.string.login_again), toast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushHandlersReachTheApp() {
		// The push handlers print to System.out, so output is captured and the real stream is put
		// back in finally even if a handler throws.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, new UMessage("m1"));
			PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, new UMessage("n1"));
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString().contains("receive custom message:m1"));
		assertTrue(captured.toString().contains("receive notification:n1"));
	}

	@Test
	public void myToastReusesOneToast() {
		MyToast.show(app, "第一条", Toast.LENGTH_LONG, Gravity.TOP);
		Toast first = ShadowToast.getLatestToast();
		assertEquals("第一条", ((TextView) first.getView()).getText().toString());
		assertEquals(Gravity.TOP, first.getGravity());
		MyToast.show(app, "第二条", Toast.LENGTH_SHORT, Gravity.BOTTOM);
		// MyToast keeps one Toast and only changes its text and gravity, but each show still
		// counts, giving two.
		assertSame(first, ShadowToast.getLatestToast());
		assertEquals("第二条", ((TextView) first.getView()).getText().toString());
		assertEquals(Gravity.BOTTOM, first.getGravity());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void customerListPutsGroupWithoutPinyinLast() {
		// For the customer list, mResult is a list of groups; the group of customers whose py is
		// empty comes last, after the group starting with "a".
		ArrayList<ArrayList<Customer>> groups = (ArrayList<ArrayList<Customer>>) new OaApiClient(app)
				.getCustomerList(login(STAFF).token).mResult;
		assertEquals("a", groups.get(0).get(0).py);
		assertEquals("8号仓库老周", groups.get(groups.size() - 1).get(0).name);
		assertEquals("", groups.get(groups.size() - 1).get(0).py);
	}

	@Test
	public void errorsCarryStatusAndMessage() {
		OaApiClient client = new OaApiClient(app);
		Result badToken = client.getCustomerInfo("not-a-token", "101");
		// A refusal by the server comes back as status 0 carrying the server's message text.
		assertEquals(0, badToken.statusCode);
		assertEquals("登录已失效，请重新登录", badToken.errorMessage);
		// With the host stopped the connection fails, giving status -12 and the app's own
		// network-error text.
		stopHost();
		Result refused = client.login(STAFF, PASSWORD, APPCODE);
		assertEquals(-12, refused.statusCode);
		assertEquals(app.getString(R.string.network_error), refused.errorMessage);
	}

	@Test
	public void customerFieldsMapFromServerKeys() {
		OaApiClient client = new OaApiClient(app);
		String token = login(STAFF).token;
		Customer c = (Customer) client.getCustomerInfo(token, "101").mResult;
		// All fields are joined into one string so a single assert shows every mismatch; unFinish
		// is true for 101 and false for 102.
		assertEquals("101 1 桂林漓江贸易有限公司 王强 总经理 wangqiang_gl 钓鱼 true",
				c.id + " " + c.companyId + " " + c.company + " " + c.name + " " + c.job + " " + c.wechat + " "
						+ c.interest + " " + c.unFinish);
		assertFalse(((Customer) client.getCustomerInfo(token, "102").mResult).unFinish);
	}
}
