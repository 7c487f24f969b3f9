/*
 * Shows a long toast from any thread by posting it to the activity's UI thread.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.widget.Toast;

public class CommonUtil {

	/** 在UI线程以Toast提示玩家 */
	public static void showMessage(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
