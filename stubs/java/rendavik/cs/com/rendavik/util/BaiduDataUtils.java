/*
 * Every event becomes one line under the BaiduSDK tag, which tests can match.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;

import java.util.Arrays;

/**
 * Stand-in for the Baidu data (OCPC) SDK: logs each event through L; no SDK is called.
 */
public class BaiduDataUtils {

	private static final String TAG = "BaiduSDK";

	public static void setPrivacyStatus() {
		L.e(TAG, "setPrivacyStatus");
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		L.e(TAG, "permissionsResult requestCode=" + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
	}

	public static void onBaiduSdkLogin() {
		L.e(TAG, "login");
	}

	public static void onBaiduSdkRegister() {
		L.e(TAG, "register");
	}

	public static void onBaiduSdkCreateRole() {
		L.e(TAG, "createRole");
	}

	public static void onBaiduSdkUpGrade() {
		L.e(TAG, "upGrade");
	}

	public static void onBaiduSdkPurchase(int money) {
		L.e(TAG, "purchase money=" + money);
	}
}
