/*
 * Shows a progress dialog that ignores outside touches but can still be cancelled with Back,
 * calling the caller's listener on dismissal; dismiss does nothing for null or hidden dialogs.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	/** 显示加载框 */
	public static Dialog showProgress(Context context, String message, DialogInterface.OnDismissListener listener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(listener);
		dialog.show();
		return dialog;
	}

	public static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
