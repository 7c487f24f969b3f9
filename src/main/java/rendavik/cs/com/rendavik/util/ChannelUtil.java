/*
 * Reads settings from a properties file in the app's assets; each call of getConfig reloads and
 * parses the file, and the other methods are named wrappers over it.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ChannelUtil {

	/** assets中的应用配置文件 */
	private static final String CONFIG_FILE = "cs_config.properties";

	/** 读取配置文件中的一项，读不到时返回空串 */
	public static String getConfig(Context context, String key) {
		Properties properties = new Properties();
		// A missing or unreadable file leaves properties empty, so every key then resolves to an
		// empty string rather than throwing.
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties.getProperty(key, "").trim();
	}

	/** 按配置设置屏幕方向 */
	public static void setScreenDirection(Activity activity) {
		// Any value other than exactly landscape, including an absent key, results in portrait.
		if ("landscape".equals(getConfig(activity, "screen_direction"))) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/** 游戏id */
	public static String loadConfig(Context context) {
		return getConfig(context, "game_id");
	}

	/** 游戏名 */
	public static String loadGameConfig(Context context) {
		return getConfig(context, "game_name");
	}
}
