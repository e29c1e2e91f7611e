/*
 * Tests the SDK helper against a local account server that is started on the configured getuid URL
 * before each test and stopped after it. The tests check the login result sent to the native side,
 * the toast shown for a refused sid, the signed pay parameters handed to the SDK, the signing rule
 * itself, and the exit dialog. They also check that logout sends nothing once the activity is
 * destroyed.
 */
package com.fenmedor.lib_resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.param.SDKParams;

import com.easyndk.classes.AndroidNDKHelper;
import com.pelnelio.base.AppActivityCase;
import com.pelnelio.cocos2dx.R;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

public class SdkHelperTest extends AppActivityCase {
	private HttpServer accountServer;

	@Before
	public void startAccountServer() throws Exception {
		// The server listens on the URL from resources, the same URL the activity passes to the
		// helper, so login requests reach it.
		accountServer = AccountServer.start(activity.getString(R.string.uc_getuid_url));
	}

	@After
	public void stopAccountServer() {
		// stop(0) closes the server without waiting, which frees the port for the next test's
		// server.
		accountServer.stop(0);
	}

	@Test
	public void loginGivesTheUidThatTheAccountServerResolved() throws Exception {
		sdkHelper.ucSdkLogin();

		JSONObject result = lastSent("JointLoginResult");
		assertEquals(0, result.getInt("nRet"));
		assertEquals("ucpp", result.getString("platform"));
		// The server decides the uid's value, so only its all-digit form is asserted.
		assertTrue(result.getString("uid").matches("\\d+"));
	}

	@Test
	public void aSidTheServerRefusesShowsItsMessage() {
		// Calls the lookup directly with a sid the local server rejects; the helper is expected to
		// show the server's message as a toast and send nothing to the native side.
		sdkHelper.getUidByUrl(activity.getString(R.string.uc_getuid_url), "forged");

		assertEquals("invalid sid", ShadowToast.getTextOfLatestToast());
		assertTrue(AndroidNDKHelper.sent.isEmpty());
	}

	@Test
	public void payHandsTheSdkSignedParams() throws Exception {
		JSONObject prms = new JSONObject().put("buyItemPrice", "6").put("userid", "42").put("cpParam", "cp");
		sdkHelper.ucSdkPay(activity, prms, false);

		SDKParams paid = UCGameSdk.defaultSdk().payParams();
		// A price of "6" is expected back with two decimals.
		assertEquals("6.00", paid.get("amount", ""));
		String order = paid.get("cpOrderId", "");
		// The order id is expected as the cpParam, then 8 digits, then 1 to 4 more digits, and the
		// same value is expected again as callbackInfo.
		assertTrue(order.matches("cp\\d{8}\\d{1,4}"));
		assertEquals(order, paid.get("callbackInfo", ""));
		assertEquals("42", paid.get("roleId", ""));
		Map<String, String> signed = new HashMap<String, String>();
		// Recomputes the signature over exactly these nine parameters with the configured key and
		// compares it with the one the helper attached.
		for (String key : new String[] {"callbackInfo", "serverId", "roleId", "roleName", "grade", "notifyUrl", "amount", "cpOrderId", "accountId"}) {
			signed.put(key, paid.get(key, ""));
		}
		assertEquals(sdkHelper.sign(signed, activity.getString(R.string.uc_api_key)), paid.get("sign", ""));
		assertEquals("http://127.0.0.1:18731/uc/paycallback", paid.get("notifyUrl", ""));

		// With the third argument true and kind_id and pay_id set, the amount is expected as 1.00
		// and the order id is expected to start with the pay_id and an underscore.
		sdkHelper.ucSdkPay(activity, prms.put("kind_id", "6").put("pay_id", "p9"), true);
		paid = UCGameSdk.defaultSdk().payParams();
		assertEquals("1.00", paid.get("amount", ""));
		assertTrue(paid.get("cpOrderId", "").startsWith("cpp9_"));
	}

	@Test
	public void signSkipsSignAndSignTypeSortsTheKeysAndDropsAmpersands() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("b", "2");
		params.put("a", "1&");
		params.put("sign", "x");
		params.put("signType", "MD5");
		// The null value is expected to be skipped like sign and signType, and the & inside a
		// value is expected to be dropped, leaving only a and b in key order ahead of the key.
		params.put("c", null);

		// md5("a=1b=2k")
		assertEquals("9f4d7d26a8c4a771dee7990dbd5fd7e0", sdkHelper.sign(params, "k"));
	}

	@Test
	public void logoutExitCancelAndDestroy() {
		sdkHelper.ucSdkLogout();
		assertEquals("JointLogOutResult", AndroidNDKHelper.sent.get(0).name);

		sdkHelper.ucSdkExit();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dismissal run; the negative button is expected to close
		// the dialog without finishing the activity.
		shadowOf(activity.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());

		// After the activity is destroyed, logout is expected to send nothing to the native side.
		controller.pause().stop().destroy();
		AndroidNDKHelper.sent.clear();
		sdkHelper.ucSdkLogout();
		assertTrue(AndroidNDKHelper.sent.isEmpty());
	}
}
