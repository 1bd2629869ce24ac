package org.cocos2dx.lua;

import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.sCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.sun.net.httpserver.HttpServer;
import com.wegames.aow.and.util.IabHelper;
import com.wegames.aow.and.util.Purchase;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.PlatformUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	private static final String PAY = "{\"productId\":\"gem\",\"bill_id\":\"b1\"}";

	private AppActivity activity;
	private ShadowActivity shadow;
	private PlatformUtils platform;

	@Before
	public void setUp() {
		// These statics outlive a test, so a leftover call, release, purchase, paying flag or
		// token would change the next test's outcome.
		sCalls.clear();
		Cocos2dxLuaJavaBridge.sReleased.clear();
		Cocos2dxLuaJavaBridge.sStale.clear();
		IabHelper.sOwned.clear();
		IabHelper.sPays = false;
		AccessToken.setCurrentAccessToken(null);
		activity = Robolectric.setupActivity(AppActivity.class);
		shadow = shadowOf(activity);
		platform = PlatformUtils.getInstance();
	}

	/**
	 * Client type 1 picks Facebook, with id 1 for success and id 2 for failure; the stub treats an
	 * OK result with data as a login and anything else without an error extra as a cancel.
	 */
	private void facebookLogin(int resultCode, Intent data) {
		platform.sdk_login(1, 2, 1);
		shadow.receiveResult(shadow.getNextStartedActivity(), resultCode, data);
	}

	private Intent facebookUser() {
		return new Intent().putExtra("id", "42").putExtra("token_for_business", "tb");
	}

	@Test
	public void startConsumesWhatTheStoreHolds() {
		// A purchase still unconsumed in the store must be consumed when the app starts from its
		// launcher intent, which leaves sOwned empty.
		IabHelper.sOwned.put("gem", new Purchase("gem", "b0"));
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.calrevel.igforge");
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		AppActivity started = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		assertSame(started, PlatformUtils.getInstance().mActivity);
		assertTrue(IabHelper.sOwned.isEmpty());
	}

	@Test
	public void sdkInit() {
		// Id 9 gets "succed" and is then released, while id 10 is kept for the later logout.
		platform.sdk_init(9, 10);
		assertEquals("succed", sCalls.get(9));
		assertTrue(Cocos2dxLuaJavaBridge.sReleased.contains(9));
	}

	@Test
	public void facebookLogin() {
		facebookLogin(Activity.RESULT_OK, facebookUser().putExtra("email", "a@b.c"));
		// Keys come out in this order: token_for_business as wg_unique_id, id as wg_open_id, email
		// as wg_email.
		assertEquals("{\"wg_source\":\"facebook\",\"wg_unique_id\":\"tb\",\"wg_open_id\":\"42\",\"wg_email\":\"a@b.c\"}",
				sCalls.get(1));
		sCalls.clear();
		facebookLogin(Activity.RESULT_CANCELED, null);
		assertEquals("", sCalls.get(2));
		assertFalse(sCalls.containsKey(1));
	}

	@Test
	public void facebookMissingFields() throws Exception {
		// Without token_for_business the login fails and id 2 gets ""; with it but with no email,
		// wg_email is an empty string.
		facebookLogin(Activity.RESULT_OK, new Intent().putExtra("id", "42"));
		assertEquals("", sCalls.get(2));
		assertFalse(sCalls.containsKey(1));
		// The failed login released its ids, so without this step the next call on id 1 would be
		// dropped as stale.
		Cocos2dxLuaJavaBridge.sReleased.clear();
		facebookLogin(Activity.RESULT_OK, facebookUser());
		assertEquals("", new org.json.JSONObject(sCalls.get(1)).getString("wg_email"));
	}

	@Test
	public void googleLogin() {
		// Client type 2 picks Google, and with no account yet the platform opens the account
		// chooser under request code 1000; once an account exists, id 5 gets its name as both
		// unique id and email, with the user data id as open id.
		platform.sdk_login(5, 6, 2);
		ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
		assertEquals(1000, chooser.requestCode);
		Account account = new Account("a@b.c", "com.google");
		shadowOf(AccountManager.get(activity)).addAccount(account);
		AccountManager.get(activity).setUserData(account, "id", "g1");
		shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
		assertEquals("{\"wg_source\":\"google\",\"wg_unique_id\":\"a@b.c\",\"wg_open_id\":\"g1\",\"wg_email\":\"a@b.c\"}",
				sCalls.get(5));
	}

	@Test
	public void googleFailureWithoutResolution() {
		((PlatformUtilsImpl) platform).onConnectionFailed(new ConnectionResult(7, null));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void payUnpaidThenPaid() {
		// sPays is false, so this flow is unpaid; the second flow is paid and its purchase must be
		// consumed, and both ids get "".
		platform.sdk_pay(PAY, 7);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("", sCalls.get(7));
		IabHelper.sPays = true;
		platform.sdk_pay(PAY, 8);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("", sCalls.get(8));
		assertTrue(IabHelper.sOwned.isEmpty());
	}

	@Test
	public void payInFlight() {
		platform.sdk_pay(PAY, 7);
		shadow.getNextStartedActivity();
		// A second purchase made while the first flow awaits its result starts no screen.
		platform.sdk_pay(PAY, 8);
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void userCenter() {
		platform.sdk_init(9, 10);
		facebookLogin(Activity.RESULT_OK, facebookUser());
		// Logout clears the Facebook token and calls id 10, the logoff id given to sdk_init; a
		// second logout must not call an id that was already released.
		platform.userCenter();
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("", sCalls.get(10));
		platform.userCenter();
		assertTrue(Cocos2dxLuaJavaBridge.sStale.isEmpty());
	}

	@Test
	public void sdkExit() {
		platform.sdk_exit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void md5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PlatformUtilsImpl.MD5("abc"));
	}

	@Test
	public void sendPost() throws Exception {
		StringBuilder body = new StringBuilder();
		// Port 0 lets the system pick a free port, and the handler records the request body before
		// answering with the 2 bytes "ok".
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			body.append(new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("ok".getBytes());
			}
		});
		server.start();
		try {
			// sendPost must return the response body and send the parameters unchanged as the
			// request body.
			assertEquals("ok", PlatformUtilsImpl.sendPost("http://127.0.0.1:" + server.getAddress().getPort() + "/", "a=1"));
			assertEquals("a=1", body.toString());
		} finally {
			server.stop(0);
		}
	}
}
