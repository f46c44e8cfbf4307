package com.zero.app.oa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zero.app.oa.OaApp;
import com.zero.app.oa.R;
import com.zero.app.oa.bean.Token;
import com.zero.app.oa.service.OaApiClient;
import com.zero.app.oa.service.OaAppService;
import com.zero.app.oa.util.BDLocationHelper;
import com.zero.app.oa.util.MyToast;

import oaserver.OaServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * Runs the app as Android would here: the back-end replacement on 127.0.0.1 (a fresh one per test),
 * OaApp from the manifest, OaAppService bound as Android binds it, and the location at a seeded place.
 */
public abstract class AppTestBase {
	static final String ADMIN = "13800000001", STAFF = "13800000002", PASSWORD = "123456", APPCODE = "gl001";
	/** 广西桂林市秀峰区中山中路18号, where two seeded companies stand. */
	static final double HERE_LAT = 25.281, HERE_LNG = 110.29;
	static final int PORT = port();

	protected OaApp app;
	private OaServer server;

	private static int port() {
		String url = System.getProperty("oa.api.url");
		if (url != null) {
			return Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1"));
		}
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("oa.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/v1/api.aspx?os=android");
			return socket.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void startHost() throws Exception {
		System.setProperty("bd.location", HERE_LAT + "," + HERE_LNG + ",广西桂林市秀峰区中山中路18号,桂林市");
		server = OaServer.start(PORT);
		setStatic(BDLocationHelper.class, "instance", null);
		setStatic(MyToast.class, "instance", null);
		MainActivity.refresh = false;
		app = (OaApp) RuntimeEnvironment.getApplication();
		OaAppService service = Robolectric.setupService(OaAppService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OaAppService.class),
				service.onBind(new Intent(app, OaAppService.class)));
	}

	@After
	public void stopHost() {
		server.stop();
	}

	/** Stops a paged list of 20 at its end twice: first off the network, then back on it. */
	protected void loadMoreOfflineThenOnline(ListView list) {
		AbsListView.OnScrollListener more = shadowOf(list).getOnScrollListener();
		list.setSelection(19);
		waitFor(() -> list.getLastVisiblePosition() >= 19);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(app.getString(R.string.network_error), waitForToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Logs in against the back end as the app does and keeps the token in OaApp. */
	protected Token login(String uid) {
		Token token = (Token) new OaApiClient(app).login(uid, PASSWORD, APPCODE).mResult;
		app.setToken(token);
		return token;
	}

	/** Runs the main looper until the condition holds; results come back from the service's pool. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts a screen and waits until its service is bound. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the next toast to be shown. */
	protected static String waitForToast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return toast();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
