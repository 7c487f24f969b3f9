/*
 * Two JavaScript-callable methods open a payment URL sent from a page. One opens it in
 * WebViewActivity through the "url" extra, the other in a CSPayDialog.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import rendavik.cs.com.rendavik.util.L;

public class CSQQPay {
    private Activity activity;

    public CSQQPay(Activity activity) {
        this.activity = activity;
    }


    @JavascriptInterface
    public void getPayUrl(String payUrl) {
        L.e("tag","1 wwwpayUrl:" + payUrl);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", payUrl);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void showPayDialog(final String payUrl) {
        L.e("tag", "payDialogUrl:" + payUrl);
        // JavaScript interface calls arrive on a background thread, so the dialog is built and
        // shown through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CSPayDialog(activity, payUrl).show();
            }
        });
    }


}
