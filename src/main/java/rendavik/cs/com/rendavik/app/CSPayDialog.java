/*
 * A dialog that shows a payment page in a GameWebView and decides where that page may navigate.
 * loadLayout sets the layout, findViewById fetches and configures the web view, and processLogic
 * loads the constructor's URL, so it needs findViewById to have run first. The WebViewClient hands
 * app-scheme links to other apps through intents and keeps http(s) pages inside the view. It
 * exposes a CSPay object under the name "Pay" only while the page's host matches the starting
 * URL's host. On dismiss the web view is destroyed.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.util.BaseDialog;
import rendavik.cs.com.rendavik.util.DensityUtil;
import rendavik.cs.com.rendavik.util.L;

public class CSPayDialog extends BaseDialog {
    /**
     * Set in findViewById and cleared to null on dismiss, so any use after dismissal finds null.
     */
    private GameWebView webView;
    private CSPay csPay;
    private Activity mActivity;
    /**
     * The starting page; its host also decides which later pages get the Pay interface.
     */
    private String url;
    private RelativeLayout rl_paybar;
    private ImageView ivclose;
    private TextView tvpayhint;

    public CSPayDialog(Activity activity, String url) {
        super(activity, true);
        mActivity = activity;
        this.url = url;
    }

    @Override
    protected void findViewById() {
        webView = findViewById(R.id.wv_pay);

        //设置WebView属性，能够执行Javascript脚本
        webviewSetting();
    }

    @Override
    protected void processLogic() {
        webView.loadUrl(url);
    }

    @Override
    protected void setListener() {
        // Removing the children and destroying the WebView releases its resources; the field is
        // then nulled so the destroyed view is not reused.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        });
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cs_pay_dialog);
    }

    @Override
    public void onClick(View v) {
    }

    private void webviewSetting() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(webViewClient);
        // Registers the interface for the first page; the client below adds it again or removes it
        // on each http(s) navigation.
        webView.addJavascriptInterface(new CSPay(this, webView, mActivity), "Pay");

        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        int orientation = mActivity.getResources().getConfiguration().orientation;
        // The FLAG_FULLSCREEN bit is masked out of the activity window's flags. A fullscreen
        // activity in landscape makes the dialog window fullscreen too. A non-fullscreen activity
        // in landscape instead gives the web view a bottom margin equal to the status bar height.
        // In portrait nothing changes.
        if ((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            // 横屏全屏时对话框也全屏
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Fills the parent in both directions; only the bottom margin is set.
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                mLayoutParams.setMargins(0, 0, 0, DensityUtil.getStatusBarHeight(mActivity));
                webView.setLayoutParams(mLayoutParams);
            }
        }

    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            L.i("tag", "pay:" + url);
            // This check closes the dialog but does not return, so the URL still goes through the
            // checks below.
            if (url.contains("last_server.php")) {
                dismiss();
            }
            // These schemes open in another app through ACTION_VIEW. The dialog is closed only if
            // startActivity returns; if it throws, a short toast shows and the dialog stays.
            // Either way the WebView itself does not load the URL.
            if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("qq") || url.startsWith("mqqapi:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);
                    dismiss();
                } catch (Exception e) {
                    Toast.makeText(mActivity, "not found alipay", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            // Unlike the branch above, the dialog stays open after the launch; a failure is
            // printed and shown as a short toast.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mActivity.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (url.startsWith("weixin://")) {
                        Toast.makeText(mActivity, "not found Weixin", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            } else if (url.startsWith("http") || url.startsWith("https")) {
                // Pay 接口只留给支付页所在的站点
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(CSPayDialog.this.url).getHost())) {
                    // startsWith("http") already covers https URLs. TextUtils.equals treats two
                    // null hosts as equal. For example, with a start host pay.site, a link to
                    // pay.site/next re-adds Pay, while a link to other.site removes it before
                    // loading. A new CSPay replaces the earlier one under the same name; the
                    // change applies to the page loaded next, which is why loadUrl follows.
                    view.addJavascriptInterface(new CSPay(CSPayDialog.this, webView, mActivity), "Pay");
                } else {
                    view.removeJavascriptInterface("Pay");
                }
                // Loading here and returning true keeps the navigation inside this view, under the
                // interface state just set.
                view.loadUrl(url);
                return true;
            }

            // Any other scheme is swallowed: returning true means the WebView does not load it and
            // nothing else opens it.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so the page stops instead of going on.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    };
}
