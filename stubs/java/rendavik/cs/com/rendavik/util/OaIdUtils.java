// Stand-in for the device's OAID service: makes a random id once per device, keeps it in
// SharedPreferenceUtil and hands it back; no OAID SDK is called.
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.text.TextUtils;

import java.util.UUID;

public class OaIdUtils {

	private static final String KEY_OAID = "cs_oaid";

	private static String oaid = "";

	public static void initOAID(Activity activity, CSOAIDCallBack callBack) {
		String id = (String) SharedPreferenceUtil.getPreference(activity, KEY_OAID, "");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			SharedPreferenceUtil.savePreference(activity, KEY_OAID, id);
		}
		oaid = id;
		L.i("OaIdUtils", "oaid:" + oaid);
		callBack.getOAIDSuccess(oaid);
	}

	public static String getOAID() {
		return oaid;
	}
}
