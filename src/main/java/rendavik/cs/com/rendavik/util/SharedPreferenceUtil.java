/*
 * Keeps SDK settings in one private SharedPreferences file. Whether a value is stored as a boolean
 * or as a string is decided by its runtime type on save, and by the type of the default value on
 * read.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	private static final String NAME = "cs_sdk_config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 按值的类型保存：布尔值或字符串 */
	public static void savePreference(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Any value that is not a Boolean, such as a number or null, is stored as its
			// String.valueOf text. Saving 5 and then reading it with default 0 returns the String
			// "5", not an Integer.
			editor.putString(key, String.valueOf(value));
		}
		editor.apply();
	}

	/** 按默认值的类型读取 */
	public static Object getPreference(Context context, String key, Object defValue) {
		if (defValue instanceof Boolean) {
			return getSp(context).getBoolean(key, (Boolean) defValue);
		}
		return getSp(context).getString(key, String.valueOf(defValue));
	}
}
