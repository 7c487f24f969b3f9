/*
 * Reads a boolean flag from the application's manifest meta-data; a missing bundle, an absent key
 * or a non-boolean value yields false.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ConfigUtil {

	/** 读取清单文件application下meta-data的布尔值，没有时为false */
	public static boolean getMetaDateKV(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData != null && info.metaData.getBoolean(key, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
