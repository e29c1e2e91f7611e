/*
 * Receives the game SDK's events through @Subscribe handlers and is registered by
 * sdkHelper.ucSdkInit. A login success hands the session id to sdkHelper.getUidByUrl together with
 * the stored lookup URL. A logout success tells the native side through AndroidNDKHelper with
 * "JointLogOutResult". The lookup URL is a static field, so every instance shares it.
 */
package com.fenmedor.lib_resource;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.open.OrderInfo;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackReceiver extends SDKEventReceiver {

    /**
     * setGetuidUrl must run before a login event arrives, or the request goes to "" + "?sid=...".
     */
    public static String GetuidUrl = "";

	@Subscribe(event = 1)
	private void onInitSucc() {
		System.out.println("初始化成功");
	}

	@Subscribe(event = 2)
	private void onInitFailed(String desc) {
		System.out.println("初始化失败");
	}

	@Subscribe(event = 4)
	private void onLoginSucc(String sid) {
        // The sid is exchanged for an account id, and getUidByUrl reports the result to native
        // code itself.
        sdkHelper.getUidByUrl(GetuidUrl,sid);
	}

	@Subscribe(event = 5)
	private void onLoginFailed(String desc) {
	}

	@Subscribe(event = 13)
	private void onLogoutSucc() {
        AndroidNDKHelper.SendMessageWithParameters("JointLogOutResult", null);
	}

	@Subscribe(event = 14)
	private void onLogoutFailed() {
	}

	@Subscribe(event = 15)
	private void onExit(String desc) {
		System.exit(0);
        AndroidNDKHelper.SendMessageWithParameters("JointLogOutResult", null);
	}

	@Subscribe(event = 16)
	private void onExitCanceled(String desc) {

	}

	@Subscribe(event = 8)
	private void onPayUserExit(OrderInfo info) {
		// 玩家退出支付流程
	}

	@Subscribe(event = 7)
	private void onCreateOrderSucc(OrderInfo info) {
	}

	/**
	 * Returns null both for a null info and when any put throws.
	 */
	private JSONObject dumpOrderInfo(OrderInfo info) {
		if (info != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("orderId", info.getOrderId());
				json.put("orderAmount", info.getOrderAmount());
				json.put("payWay", info.getPayWay());
				json.put("payWanName", info.getPayWayName());
				return json;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	public void finalize() {
		// Unregisters this receiver with the SDK's default instance; sdkHelper.ucSdkDestroy makes
		// the same call directly.
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(this);
	}

	public void setGetuidUrl(String str)
	{
		GetuidUrl = str;
	}
}
