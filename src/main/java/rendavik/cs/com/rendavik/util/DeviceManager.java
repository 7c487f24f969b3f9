/*
 * Reads device details for reporting: an IMEI with an OAID fallback, the current time, the
 * operator name and the screen resolution. One lazily created shared instance serves all callers,
 * and each method reads fresh values from the Context it is given.
 */
package rendavik.cs.com.rendavik.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class DeviceManager {

	private static DeviceManager deviceManager;

	/** 单例 **/
	public static DeviceManager getInstance() {

		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each creating one.
		if (deviceManager == null) {
			synchronized (DeviceManager.class) {
				if (deviceManager == null) {
					deviceManager = new DeviceManager();
				}
			}
		}

		return deviceManager;
	}

	/**
	 * 获取手机IMEI
	 */
	public String getImei(Context mContext) {
		// 取出IMEI
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without READ_PHONE_STATE this returns an empty string; if tm is null, the
			// getDeviceId call throws and the catch returns the OAID, or an empty string when that
			// is null or empty.
			if (tm != null
					&& ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			return tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			return OaIdUtils.getOAID() != null && !TextUtils.isEmpty(OaIdUtils.getOAID()) ? OaIdUtils.getOAID() : "";
		}

	}

	/** 获取当前时间 */
	@SuppressLint("SimpleDateFormat")
	public String getTime() {
		// The pattern gives eight date digits, a space and a 24-hour time in the default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());

		return sdf.format(curDate);

	}

	/** 获取手机运营商 */
	public String getOperators(Context mContext) {

		TelephonyManager manager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			return manager.getNetworkOperatorName();
		}

		return "";

	}

	/** 获取分辨率 */
	public String getResolution(Context mContext) {

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		if (dm != null) {
			// Width then height in pixels, e.g. 1080*1920.
			return dm.widthPixels + "*" + dm.heightPixels;
		}

		return "";
	}

	
}
