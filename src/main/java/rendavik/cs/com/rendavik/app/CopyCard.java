/*
 * Copies text handed over by page JavaScript to the system clipboard under the label "card" and
 * confirms with a short toast.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import rendavik.cs.com.rendavik.util.L;

/**
 * 页面桥 "PrtScFun"：把页面给出的文字（如礼包码）复制到剪贴板
 */
public class CopyCard {
    private Activity activity;

    public CopyCard(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void copyCard(final String text) {
        L.e("CopyCard", "复制：" + text);
        // Bridge calls arrive on a WebView background thread, so the clipboard write and the toast
        // are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("card", text));
                Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
