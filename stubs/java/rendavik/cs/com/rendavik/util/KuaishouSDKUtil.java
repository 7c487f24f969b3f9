/*
 * Each event becomes one line under the KuaishouSDK tag; tests match texts such as "purchase
 * money=6".
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Kuaishou ad SDK: logs each event through L; no SDK is called.
 */
public class KuaishouSDKUtil {

	private static final String TAG = "KuaishouSDK";

	public static void init(Context context, String channel) {
		L.e(TAG, "init channel=" + channel);
	}

	public static void logAppActive() {
		L.e(TAG, "appActive");
	}

	public static void kuaishouOnResume(Activity activity) {
		L.e(TAG, "resume " + activity.getClass().getSimpleName());
	}

	public static void kuaishouOnPause(Activity activity) {
		L.e(TAG, "pause " + activity.getClass().getSimpleName());
	}

	public static void logRegister() {
		L.e(TAG, "register");
	}

	public static void logCreateRole(String roleName) {
		L.e(TAG, "createRole name=" + roleName);
	}

	public static void logLevelUp(int level) {
		L.e(TAG, "levelUp level=" + level);
	}

	public static void logPurchase(int money) {
		L.e(TAG, "purchase money=" + money);
	}
}
