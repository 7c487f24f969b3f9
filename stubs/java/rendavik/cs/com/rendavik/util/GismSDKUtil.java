package rendavik.cs.com.rendavik.util;

/**
 * Stand-in for the Gism (UC/Alibaba) ad SDK: logs each event through L; no SDK is called.
 */
public class GismSDKUtil {

	private static final String TAG = "GismSDK";

	public static void onLaunchApp() {
		L.e(TAG, "launchApp");
	}

	public static void onExitApp() {
		L.e(TAG, "exitApp");
	}

	public static void logRegister(String method) {
		L.e(TAG, "register method=" + method);
	}

	public static void logCreateRole() {
		L.e(TAG, "createRole");
	}

	public static void logLevelUp(int level) {
		L.e(TAG, "levelUp level=" + level);
	}

	public static void logPurchase(int money) {
		L.e(TAG, "purchase money=" + money);
	}
}
