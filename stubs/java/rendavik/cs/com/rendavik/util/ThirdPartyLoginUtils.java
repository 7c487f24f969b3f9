/*
 * QQ sign-in returns a single token that is reused until qqLogout clears it. WeChat sign-in makes
 * a fresh token and an "o"-prefixed openid on every call. Both callbacks run on the UI thread.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cs.wexin.sdk.ConfigUtils;
import cs.wexin.sdk.QQInfo;
import cs.wexin.sdk.QQLoginCallBack;
import cs.wexin.sdk.WXLoginCallBack;
import cs.wexin.sdk.WXUserInfo;

import java.util.UUID;

/**
 * Stand-in for QQ and WeChat sign-in: sign-in completes at once with a token made here and the
 * QQ session lives until qqLogout; no SDK is called.
 */
public class ThirdPartyLoginUtils {

	private static final String TAG = "ThirdPartyLogin";

	/** 当前QQ会话的token，退出后为空 */
	private static String qqToken;

	public static void initSDK(Activity activity) {
		ConfigUtils config = ConfigUtils.loadProConfig(activity);
		L.e(TAG, "initSDK qq_app_id=" + config.getQQAppId() + " wx_app_id=" + config.getWXAppId());
	}

	public static void QQLogin(Activity activity, final QQLoginCallBack callBack) {
		if (qqToken == null) {
			qqToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		}
		final QQInfo qqInfo = new QQInfo(qqToken);
		L.e(TAG, "QQLogin access_token=" + qqToken);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callBack.onResponse(qqInfo);
			}
		});
	}

	public static void WXLogin(final WXLoginCallBack callBack) {
		final WXUserInfo info = new WXUserInfo(UUID.randomUUID().toString().replace("-", ""),
				"o" + UUID.randomUUID().toString().replace("-", ""));
		L.e(TAG, "WXLogin access_token=" + info.getAccess_token() + " openid=" + info.getOpenId());
		Runnable success = new Runnable() {
			@Override
			public void run() {
				callBack.onWxLoginSuccess(info);
			}
		};
		// 与 runOnUiThread 相同：在UI线程时直接回调，否则投递到UI线程
		if (Looper.myLooper() == Looper.getMainLooper()) {
			success.run();
		} else {
			new Handler(Looper.getMainLooper()).post(success);
		}
	}

	public static void qqLogout(Activity activity) {
		L.e(TAG, "qqLogout");
		qqToken = null;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.e(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}
}
