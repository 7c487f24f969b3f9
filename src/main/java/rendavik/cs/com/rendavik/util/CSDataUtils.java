/*
 * Reports app activation: active gathers ids, device model and the stored device UUID, URL-encodes
 * each, and posts them to the activation endpoint, only logging the reply.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.os.Build;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CSDataUtils {

	private static final String TAG = "CSDataUtils";

	/** 激活上报 */
	public static void active(Activity activity, String gameId, String imei, String referer, String oaid) {
		// Values are encoded here because CSHttpRequestAsyTask sends them as given; device_os is a
		// plain literal that needs none.
		Map<String, String> params = new HashMap<>();
		params.put("game_id", encode(gameId));
		params.put("device_imei", encode(imei));
		params.put("referer", encode(referer));
		params.put("devices_oaid", encode(oaid));
		params.put("device_model", encode(Build.MODEL));
		params.put("device_os", "android");
		params.put("uuid", encode(DeviceUuidUtil.getInstance(activity).getDeviceUuid()));
		CSHttpRequestAsyTask.newInstance().doPost(Constants.URL_ACTIVE, params, new CSMasterHttpCallBack() {
			@Override
			public void onResponse(String response) {
				L.e(TAG, "激活返回：" + response);
			}

			@Override
			public void onCancel() {
				L.e(TAG, "激活请求中断");
			}
		});
	}

	/**
	 * Null becomes an empty string; e.g. a value a b&c is sent as a+b%26c.
	 */
	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
