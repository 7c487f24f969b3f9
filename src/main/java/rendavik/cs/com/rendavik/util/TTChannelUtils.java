/*
 * Reads the channel id from the channel_id entry through ChannelUtil.getConfig.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;

public class TTChannelUtils {

	/** 渠道id */
	public static String getChannelId(Context context) {
		return ChannelUtil.getConfig(context, "channel_id");
	}
}
