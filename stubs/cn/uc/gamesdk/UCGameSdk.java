// Stand-in for the UC game SDK, a sign-in and billing service that is not rebuilt here. Events
// reach each registered receiver through its @Subscribe methods: init 1, login 4 (a new sid),
// pay 8 (unpaid: the player left the payment), logout 13, exit confirmed 15 or cancelled 16.
// Each login makes a new account behind a new sid; accountOf lets the account server resolve it.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UCGameSdk {
	private static final UCGameSdk sdk = new UCGameSdk();

	private final List<SDKEventReceiver> receivers = new ArrayList<SDKEventReceiver>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private boolean inited = false;
	private SDKParams payParams = null;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	/**
	 * Any params are accepted and init always succeeds once an activity is given, sending event 1
	 * at once, unlike the real SDK, which can report an init failure.
	 */
	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		inited = true;
		send(1, null);
	}

	/**
	 * No sign-in screen is shown. Each call issues a new sid at once for a new account numbered
	 * 100000 plus the accounts so far, so the second login gives 100001. The real SDK lets the
	 * player sign in or cancel.
	 */
	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		String sid = UUID.randomUUID().toString();
		accounts.put(sid, String.valueOf(100000 + accounts.size()));
		send(4, sid);
	}

	public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		send(13, null);
	}

	public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						send(15, "exit");
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						send(16, "cancel");
					}
				}).show();
	}

	/**
	 * No payment screen is shown and nothing is charged. Event 8 follows at once, echoing
	 * cpOrderId and amount with pay way 0.
	 */
	public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		payParams = params;
		float amount = Float.parseFloat(params.get("amount", "0"));
		send(8, new OrderInfo(params.get("cpOrderId", ""), amount, 0, ""));
	}

	/** The params of the last pay call. */
	public SDKParams payParams() {
		return payParams;
	}

	/** The account behind a sid this SDK issued, or null. */
	public String accountOf(String sid) {
		return accounts.get(sid);
	}

	private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		if (!inited) {
			throw new AliNotInitException();
		}
	}

	private void send(int event, Object arg) {
		for (SDKEventReceiver receiver : new ArrayList<SDKEventReceiver>(receivers)) {
			for (Method method : receiver.getClass().getDeclaredMethods()) {
				Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe != null && subscribe.event() == event) {
					try {
						method.setAccessible(true);
						if (method.getParameterTypes().length == 0) {
							method.invoke(receiver);
						}
						else {
							method.invoke(receiver, arg);
						}
					}
					catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
}
