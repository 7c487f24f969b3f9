/*
 * Each getInstance call builds a new wrapper around the context; the lasting value lives in shared
 * preferences under device_uuid, so clearing that storage produces a new UUID on the next call.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识：首次生成后保存，之后一直使用同一个
 */
public class DeviceUuidUtil {

	private static final String KEY_UUID = "device_uuid";

	private Context context;

	public static DeviceUuidUtil getInstance(Context context) {
		return new DeviceUuidUtil(context);
	}

	private DeviceUuidUtil(Context context) {
		this.context = context;
	}

	public String getDeviceUuid() {
		String uuid = (String) SharedPreferenceUtil.getPreference(context, KEY_UUID, "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			SharedPreferenceUtil.savePreference(context, KEY_UUID, uuid);
		}
		return uuid;
	}
}
