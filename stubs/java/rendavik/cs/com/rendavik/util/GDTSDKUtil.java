package rendavik.cs.com.rendavik.util;

import android.content.Context;

/**
 * Stand-in for the GDT (Guangdiantong) ad SDK: logs each event through L; no SDK is called.
 */
public class GDTSDKUtil {

	private static final String TAG = "GDTSDK";

	public static void logStartApp(Context context) {
		L.e(TAG, "startApp");
	}

	public static void logRegister(Context context) {
		L.e(TAG, "register");
	}

	public static void logPurchase(Context context, int money) {
		L.e(TAG, "purchase money=" + money);
	}
}
