/*
 * Serves the payment page's JavaScript: closePay shuts the payment UI and wxPay opens a payment
 * link with its referer in WXWebViewActivity. Both hop to the UI thread with runOnUiThread because
 * bridge calls arrive off it. Which close path runs depends on the constructor used: with a dialog
 * it is dismissed, otherwise a broadcast with a fixed action string is sent for the receiver that
 * owns the page.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.util.L;

/**
 * 支付页的 "Pay" JS 接口：关闭支付页、打开微信支付链接
 */
public class CSPay {
    /**
     * Null when built through the two-argument constructor; closePay uses that null to choose the
     * broadcast path.
     */
    private CSPayDialog dialog;
    private Activity activity;

    /** 支付页为 WebViewActivity 时使用（webView 为接口所在的页面） */
    public CSPay(Activity activity, GameWebView webView) {
        this(null, webView, activity);
    }

    /** 支付页为 CSPayDialog 时使用 */
    public CSPay(CSPayDialog dialog, GameWebView webView, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /** 关闭支付页：关闭对话框，或通知 WebViewActivity 关闭 */
    @JavascriptInterface
    public void closePay() {
        L.e("CSPay", "closePay");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                } else {
                    activity.sendBroadcast(new Intent("www.9377.com.web_respone"));
                }
            }
        });
    }

    /** 打开微信支付链接，referer 作为请求头 */
    @JavascriptInterface
    public void wxPay(final String url, final String referer) {
        L.e("CSPay", "wxPay:" + url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WXWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("referer", referer);
                activity.startActivity(intent);
            }
        });
    }
}
