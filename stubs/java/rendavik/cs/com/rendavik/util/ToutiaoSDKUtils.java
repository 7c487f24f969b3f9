/*
 * Each event becomes one line under the ToutiaoSDK tag; purchase lines carry the order id and the
 * amount.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Toutiao ad SDK: logs each event through L; no SDK is called.
 */
public class ToutiaoSDKUtils {

	private static final String TAG = "ToutiaoSDK";

	public static void initToutiao(Activity activity, String channel) {
		L.e(TAG, "init channel=" + channel);
	}

	public static void toutiaoResume(Activity activity) {
		L.e(TAG, "resume " + activity.getClass().getSimpleName());
	}

	public static void toutiaoPause(Activity activity) {
		L.e(TAG, "pause " + activity.getClass().getSimpleName());
	}

	public static void collectToutiaoLogin(Context context, String method) {
		L.e(TAG, "login method=" + method);
	}

	public static void collectToutiaoRegister(String method) {
		L.e(TAG, "register method=" + method);
	}

	public static void setUserUniqueID(String userId) {
		L.e(TAG, "setUserUniqueID " + userId);
	}

	public static void collectToutiaoPurchase(String orderId, int money) {
		L.e(TAG, "purchase orderId=" + orderId + " money=" + money);
	}
}
