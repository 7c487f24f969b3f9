package cs.wexin.sdk;

import android.app.Activity;

import rendavik.cs.com.rendavik.util.ChannelUtil;

/**
 * Stand-in for the QQ/WeChat sign-in SDK's settings: reads the app ids from the app's settings
 * file; no SDK is called.
 */
public class ConfigUtils {

	private final String qqAppId;
	private final String wxAppId;

	private ConfigUtils(String qqAppId, String wxAppId) {
		this.qqAppId = qqAppId;
		this.wxAppId = wxAppId;
	}

	public static ConfigUtils loadProConfig(Activity activity) {
		return new ConfigUtils(ChannelUtil.getConfig(activity, "qq_app_id"), ChannelUtil.getConfig(activity, "wx_app_id"));
	}

	public String getQQAppId() {
		return qqAppId;
	}

	public String getWXAppId() {
		return wxAppId;
	}
}
