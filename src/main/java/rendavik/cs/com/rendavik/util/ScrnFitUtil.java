/*
 * Reads the display cutout from the decor view's root insets. Below API 28, or before the view is
 * attached and insets are null, it reports no cutout and a height of 0, so callers should ask
 * after layout.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 刘海屏适配（API 28 起系统提供刘海信息）
 */
public class ScrnFitUtil {

	private static DisplayCutout getCutout(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return null;
		}
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		return insets == null ? null : insets.getDisplayCutout();
	}

	/** 是否有刘海 */
	public static boolean isExistBang(Activity activity) {
		return getCutout(activity) != null;
	}

	/** 刘海高度，没有时为0 */
	public static int gainBangHeight(Activity activity) {
		DisplayCutout cutout = getCutout(activity);
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}
}
