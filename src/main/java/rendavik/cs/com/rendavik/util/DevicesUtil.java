/*
 * Collects device and app facts for reporting; IMEI and carrier come from DeviceManager, the rest
 * from platform services, with failures mapped to an empty string or 0.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class DevicesUtil {

	/** 设备号 */
	public static String getIMEI(Context context) {
		return DeviceManager.getInstance().getImei(context);
	}

	/** 运营商 */
	public static String getCarrierType(Context context) {
		return DeviceManager.getInstance().getOperators(context);
	}

	/** wifi的MAC地址，取不到时为空串 */
	public static String getMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// The catch also covers a null WifiManager or connection info and permission errors.
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 本应用的版本号 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 手机型号 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** 网络类型：wifi、mobile 或 none */
	public static String buildNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active or connected network gives none; any connected type other than wifi, including
		// ethernet, is reported as mobile.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
