/*
 * Full-screen WebView screen that loads the "url" extra and lets the page reach native payment
 * code through a "Pay" JavaScript object backed by CSPay. onCreate hides the system bars,
 * registers a receiver whose broadcast closes the screen, and optionally runs an order query. It
 * also publishes itself in a static field so WXWebViewActivity can finish it. The client sends
 * Alipay, QQ and WeChat pay links to outside apps and then finishes. It reloads http(s) links in
 * place, keeping Pay only on the start URL's host, and drops every other link. Payment results
 * returned through onActivityResult are toasted before the screen closes.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.OrderUtils;
import rendavik.cs.com.rendavik.util.TTChannelUtils;

public class WebViewActivity extends Activity implements View.OnClickListener {
    private GameWebView webView;
    private String url;
    private TextView tvCancel;
    private Button btn;
    private RelativeLayout rlCancel, rlLayout;
    /**
     * Set in onCreate and cleared in onDestroy only by the same instance; WXWebViewActivity reads
     * it, so it may be null.
     */
    public static WebViewActivity webViewActivity;

    /**
     * Created once per activity so the same receiver object is registered in onCreate and
     * unregistered in onDestroy.
     */
    private UpBroadCast broad = new UpBroadCast();
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides both status and navigation bars; with IMMERSIVE they come back only when the user
        // swipes from an edge, and the LAYOUT flags lay content out as if the bars were absent.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        setContentView(R.layout.webview_layout);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("www.9377.com.web_respone");
        // Paired with unregisterReceiver in onDestroy; the two must stay matched or the receiver
        // outlives the activity.
        registerReceiver(broad, intentFilter);

        if (Constants.ISH5PAGESDK) {
            //充值结果补偿
            OrderUtils.payOrderQeury(this, ChannelUtil.loadConfig(this), TTChannelUtils.getChannelId(WebViewActivity.this));
        }

        // WXWebViewActivity finishes this instance when its page reaches a "last_server.php" link.
        webViewActivity = this;
        rlCancel = findViewById(R.id.rl_cancel);
        tvCancel = findViewById(R.id.tv_cancel);
        rlLayout = findViewById(R.id.rl_layout);
        ivBack = findViewById(R.id.iv_back);

        ivBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        tvCancel.setOnClickListener(this);


        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        url = getIntent().getStringExtra("url");


        L.e("WebViewActivity", "4 获取加载url:" + url);
        webviewSetting();
        webView.loadUrl(url);
        // The start page gets Pay here; for later http(s) links the client below adds or removes
        // it depending on the link's host.
        webView.addJavascriptInterface(new CSPay(this, webView), "Pay");


        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.e("WebViewActivity", "webviewUrl:" + url);
                if (url.contains("last_server.php")) {
                }
                // Shows the cancel bar for this QR-code page; nothing in this client hides it
                // again.
                if (url.contains("https://myun.tenpay.com/mqq/pay/qrcode.html?")) {
                    rlCancel.setVisibility(View.VISIBLE);
                }
                // These schemes are opened by whatever app handles them through ACTION_VIEW. If
                // none does, startActivity throws, and the error layout and an install hint are
                // shown. The screen finishes either way.
                if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("qq") || url.startsWith("mqqapi:")) {
                    try {
                        Log.e("WebViewActivity", "处理url:" + url);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url)));
                    } catch (Exception e) {
                        rlLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(WebViewActivity.this, "请检查是否已安装支付宝或稍后再试", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    return true;
                }
                // Same routing for WeChat pay, but a failure only logs and toasts; this screen
                // finishes in both cases.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (url.startsWith("weixin://")) {
                            Log.e("xxx", "not found Weixin");
                            Toast.makeText(WebViewActivity.this, "请检查是否已安装微信或稍后再试", Toast.LENGTH_SHORT).show();
                        }

                    }
                    finish();
                    return true;
                }
                if (url.startsWith("http") || url
                        .startsWith("https")) {
                    // Pay 接口只留给支付页所在的站点
                    if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewActivity.this.url).getHost())) {
                        view.addJavascriptInterface(new CSPay(WebViewActivity.this, webView), "Pay");
                    } else {
                        view.removeJavascriptInterface("Pay");
                    }
                    view.loadUrl(url);
                    return true;
                }
                // Any other scheme is consumed and never loaded.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();  // 拒绝无效证书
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
        });


    }


    public void webviewSetting() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("WebViewActivity", "微信支付回调dd");
        // A null result returns early, with no toast, no finish and no super call.
        if (data == null) {
            return;
        }
        String code = data.getStringExtra("resultCode");
        // Only a "resultCode" extra equal to "success", in any letter case, counts as paid; an
        // empty, missing or other value shows the cancel toast, and both paths close the screen.
        if (!TextUtils.isEmpty(code) && code.equalsIgnoreCase("success")) {
            Log.e("WebViewActivity", "Webactivity回调支付成功");
            Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(WebViewActivity.this, "支付取消", Toast.LENGTH_LONG).show();
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broad);
        // Clears the static field only if it still points here, so a newer instance created before
        // this one is destroyed stays reachable.
        if (webViewActivity == this) {
            webViewActivity = null;
        }
    }

    class UpBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onCreate lists only this action, so every broadcast
            // delivered here closes the screen.
            if (action.equals("www.9377.com.web_respone")) {
                // 这里关闭页面
                finish();
            }
        }
    }
}
