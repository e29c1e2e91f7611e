/*
 * Wraps the UC game SDK in static calls. initSdkHelper stores the activity, game id, URLs, API key
 * and platform flag in static fields and then calls ucSdkInit, so it must run before login,
 * logout, exit or pay, which all read those fields. After a login, CallbackReceiver calls
 * getUidByUrl, which fetches the account id, keeps it in AccountId and sends it to native code.
 * ucSdkPay then builds the order parameters and signs them with sign using ApiKey, and AccountId
 * is part of the signed data.
 */
package com.fenmedor.lib_resource;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.pelnelio.base.tools.MD5;
import com.easyndk.classes.AndroidNDKHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class sdkHelper {
	/**
	 * Every SDK call and toast uses this activity; it stays null until initSdkHelper runs.
	 */
	static Activity activity = null;
	static int GameId = 0;
	static boolean DebugMode = false;
    static String GetuidUrl = "";
	static String PayCallbackUrl = "";
    static SDKEventReceiver sReceiver = null;
	/**
	 * getUidByUrl assigns this every time, so a lookup without an account id resets it to "", and
	 * ucSdkPay then sends that empty value.
	 */
	static String AccountId = "";
	static String ApiKey = "";
	static boolean IsUc = true;//true:Uc false:豌豆荚

	/**
	 * Copies each top-level key of a JSON object string into SDKParams and widens Integer values
	 * to Long, so {"a":5} stores a=5L. Null or empty input returns null. Malformed JSON returns
	 * whatever was copied before the exception, possibly an empty SDKParams.
	 */
	private static SDKParams buildParams (String prms){
	    SDKParams sdkParams = null;
		if (!TextUtils.isEmpty(prms)){
			sdkParams = new SDKParams();
			try {
				JSONObject json = new JSONObject(prms);
				@SuppressWarnings("unchecked")
				Iterator<String> it = json.keys();

				while(it.hasNext()){
					String key = it.next();
					Object val = json.get(key);

					if(val instanceof Integer){
						val = Long.valueOf(((Integer)val).longValue());
					}
					sdkParams.put(key, val);
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return sdkParams;
	}

	public static void getUidByUrl(String getuidUrl,String sid)
	{
		// The session id is the only query parameter, as in base + "?sid=" + sid.
		String requestUrl = getuidUrl + "?sid=" + sid;

		System.out.println("post——url：" + requestUrl);

		String retdata = UrlRequest.request(requestUrl);

		System.out.println("post——url：" + retdata);

		try {
			// A response that is not a JSON object is caught below, so nothing reaches native code
			// and no toast appears.
			JSONObject jsonobj = new JSONObject(retdata);

			String uid = jsonobj.optString("accountId");

			AccountId = uid;

			System.out.println("post——url" + uid);

			// optString returns "" when the key is missing
			if(!TextUtils.isEmpty(uid))
			{
            	JSONObject json = new JSONObject();
            	try {
            		// nRet 0 marks success; IsUc chooses the platform tag "ucpp" or "wdj".
            		json.put("nRet", 0);
					if(IsUc)
					{
						json.put("platform", "ucpp");
					}
					else
					{
						json.put("platform", "wdj");
					}

            		json.put("uid", uid );

            		AndroidNDKHelper.SendMessageWithParameters("JointLoginResult", json);
            	}catch(Exception e)
            	{
            		e.printStackTrace();
            	}
			}
			else
			{
				// With no account id, the server's msg field is shown as a short toast.
				String msg = jsonobj.optString("msg");
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String getRandomInteger() {
		
		// Math.random() is below 1, so truncation gives 0 to 9998 without zero padding, and the
		// suffix is 1 to 4 digits long.
		int temp = (int)(Math.random() * 9999.0);
	
		return String.valueOf(temp);
	}
	
	
	public static String getCurrentDateNum() {
		Date dttime = new Date();
	   //using SimpleDateFormat
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddhh");
		String currentTime = sdf.format(dttime);
		
		String str = currentTime + getRandomInteger();
		
		return str;
	}


	public static UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>(){
    	public void callback(int statusCode, OrderInfo orderInfo) {
        	
    		// Status 0 with an order only logs its fields, status -2 shows a failure toast, and
    		// any other code does nothing.
    		if( statusCode == 0 && orderInfo!=null){
    			String orderId = orderInfo.getOrderId();
    			float orderAmount = orderInfo.getOrderAmount();
    			int payWay = orderInfo.getPayWay();
    			String payWayName = orderInfo.getPayWayName();
    			
    			System.out.print(orderId+ ","+orderAmount+","+payWay+","+payWayName );
    		}

    		if(statusCode == -2){
    			Toast.makeText(activity, "充值失败", Toast.LENGTH_SHORT).show();
    		}
        }		
    };

	public static void initSdkHelper(Activity mainactivity,int gameId,boolean debugMode,String getuidUrl,String payCallbackUrl,String apiKey,boolean isuc)
	{
		activity= mainactivity;
		GameId = gameId;
		DebugMode = debugMode;
		GetuidUrl = getuidUrl;
		PayCallbackUrl = payCallbackUrl;
		ApiKey = apiKey;
		IsUc = isuc;

		ucSdkInit();
	}

	public static void ucSdkInit() {
    	// 注册sdk事件监听器
       	 sReceiver = new CallbackReceiver();
       	((CallbackReceiver) sReceiver).setGetuidUrl(GetuidUrl);
        UCGameSdk.defaultSdk().registerSDKEventReceiver(sReceiver);

         //对游戏进行相关的配置
         GameParamInfo gpi = new GameParamInfo();
         gpi.setGameId(GameId);
         gpi.setEnablePayHistory(true);
         gpi.setEnableUserChange(true);      // 登录界面是否显示切换账号选项
         gpi.setOrientation(UCOrientation.LANDSCAPE);

         SDKParams sdkParams = new SDKParams();
         sdkParams.put("logLevel", UCLogLevel.DEBUG);
         sdkParams.put("debugMode", DebugMode);
         sdkParams.put("gameParams", gpi);		
         // Passes the launching intent's data string; activity must already be set, which only
         // initSdkHelper does.
         sdkParams.put("pullup_info", activity.getIntent().getDataString());
         
         try {
			UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}

	public static void ucSdkLogin() {
		// buildParams(null) returns null, so login is called with null params.
		SDKParams sdkParams = buildParams(null);
		try {
			UCGameSdk.defaultSdk().login(activity, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
		
	}

	public static void ucSdkSubmitExtendData(JSONObject jsonExData) {
		
	}

	public static void ucSdkCreateFloatButton() {
	}

	public static void ucSdkShowFloatButton() {
	}

	public static void ucSdkHideFloatButton() {
	}

	public static void ucSdkDestoryFloatButton() {
	}

	public static void ucSdkExit() {
		try {
			UCGameSdk.defaultSdk().exit(activity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}

	public static void ucSdkLogout() {
		try {
			UCGameSdk.defaultSdk().logout(activity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a TreeMap so keys come in sorted order. It skips sign, signType and null values and
	 * joins key=value pairs with no separator, then appends apikey. Every '&' is removed from the
	 * whole string, including any in values or the key, and the result is hashed as lowercase MD5.
	 * Example: {amount=1.00, accountId=a1} with key K hashes "accountId=a1amount=1.00K".
	 */
	public static String sign(Map<String, String> reqMap, String apikey) {
		TreeMap<String, String> params = new TreeMap<String, String>(reqMap);
		StringBuilder stringBuilder = new StringBuilder(1024);

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if ("sign".equals(entry.getKey()) || "signType".equals(entry.getKey())) {
				continue;
			}
			if (entry.getValue() != null) {
				stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		stringBuilder.append(apikey);

		String value = stringBuilder.toString().replaceAll("&", "");
		String md5 = MD5.encode(value).toLowerCase();

		return md5;
	}
	
	public static void ucSdkPay(Context context, JSONObject prms,Boolean isMinPay) {
		
		String buyItemPrice = "0";
		String userRealId= "";
		String GameOrderNo = "";
		String strKind="";
		try {
			// If buyItemPrice or userid is missing, getString throws. The catch leaves the
			// defaults that were not yet set, so GameOrderNo can stay "".
			buyItemPrice = prms.getString("buyItemPrice");
			userRealId = prms.getString("userid");
			
			strKind = prms.optString("kind_id");
			// optString returns "" rather than null, so the null checks always pass. Kind "6"
			// builds cpParam + pay_id + "_" + date number; for example, cpParam "P" and pay_id "3"
			// give "P3_" followed by 9 to 12 digits. Any other kind builds cpParam + date number.
			if(strKind != null && strKind.equals("6")){
				String strPayId = prms.optString("pay_id");
				if(strPayId!=null){
					GameOrderNo = prms.getString("cpParam") + strPayId + "_" +getCurrentDateNum();
				}
			}else {
				GameOrderNo = prms.getString("cpParam") + getCurrentDateNum();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("callbackInfo", GameOrderNo);
        sdkParams.put("serverId", "0");
        sdkParams.put("roleId", userRealId);
        sdkParams.put("roleName", userRealId);

        sdkParams.put("grade", "12");
		sdkParams.put("notifyUrl", PayCallbackUrl);

		// Test mode always charges "1.00". Otherwise the price must be a whole-unit string, since
		// "6" becomes "6.00".
		if(isMinPay){
			sdkParams.put("amount", "1.00"); //这里测试为1元
		}else {
			//消费类型元
			String payment = buyItemPrice + ".00";
			sdkParams.put("amount", payment);
		}

		sdkParams.put("cpOrderId", GameOrderNo);

		sdkParams.put("accountId", AccountId);
		sdkParams.put("signType", "MD5");

		// Only these fields are signed; signType and sign are set on sdkParams but left out. Any
		// new field the server verifies must be added both here and to sdkParams.
		Map<String, String> reqMap = new TreeMap<String, String>();
		reqMap.put("callbackInfo", sdkParams.get("callbackInfo", ""));
		reqMap.put("serverId", sdkParams.get("serverId", ""));
		reqMap.put("roleName", sdkParams.get("roleId", ""));
		reqMap.put("roleId", sdkParams.get("roleName", ""));
		reqMap.put("grade", sdkParams.get("grade", ""));
		reqMap.put("notifyUrl", sdkParams.get("notifyUrl", ""));
		reqMap.put("amount", sdkParams.get("amount", ""));
		reqMap.put("cpOrderId", sdkParams.get("cpOrderId", ""));
		reqMap.put("accountId", sdkParams.get("accountId", ""));

		// Signing has to follow every put it reads, and sign must be the last field added before
		// pay.
		String signString = sign(reqMap, ApiKey);
		System.out.println("signString:" +signString);
		sdkParams.put("sign", signString);

		try {
			UCGameSdk.defaultSdk().pay(activity, sdkParams);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}
	
	public static void ucSdkDestroy() {
        // Removes the receiver that ucSdkInit registered.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sReceiver);
	}
}
