/*
 * Opens a given URL in a WebView with a referer header. The "url" and "referer" Intent extras are
 * read in onCreate, and a cancel bar is shown only for one fixed link prefix. The client
 * intercepts links. One containing "last_server.php" closes the WebViewActivity held in that
 * class's static field. A WeChat pay link closes this screen and is opened by an outside app. Only
 * http(s) links load in place.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.util.L;

import java.util.HashMap;
import java.util.Map;

public class WXWebViewActivity extends Activity implements View.OnClickListener {
    private GameWebView webView;
    private String url;
    private TextView tvCancel;
    private Button btn;
    private RelativeLayout rlCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        rlCancel = findViewById(R.id.rl_cancel);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);

        webView = findViewById(R.id.webview);

        // The "url" extra must be present, since contains is called on it with no null check.
        url = getIntent().getStringExtra("url");
        if (url.contains("https://admin.qidian.qq.com/template/blue/wpa/link.html?")) {
            rlCancel.setVisibility(View.VISIBLE);
        } else {
            rlCancel.setVisibility(View.GONE);
        }
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // These headers belong to this one loadUrl call; links followed later inside the WebView
        // do not get them from here.
        extraHeaders.put("referer", getIntent().getStringExtra("referer"));
        L.e("WXWebViewActivity", "2 获取加载url:" + url);
        // Settings are applied before loadUrl so the first page already runs with JavaScript and
        // DOM storage enabled.
        webviewSetting();
        webView.loadUrl(url, extraHeaders);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.e("WXWebViewActivity", "3 获取加载url:" + url);
                // Returning true keeps this link from loading here; the other activity is finished
                // only if one is currently published in its static field.
                if (url.contains("last_server.php")) {
                    L.e("WXWebViewActivity", "----finish----");
                    if (WebViewActivity.webViewActivity != null) {
                        WebViewActivity.webViewActivity.finish();
                    }
                    return true;
                }
                // This screen finishes before the pay link is handed to ACTION_VIEW; the method
                // then returns true because the scheme does not start with "http".
                if (url.startsWith("weixin://wap/pay?")) {
                    finish();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                // 普通网页链接交给WebView自己加载
                return !url.startsWith("http");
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
        // Tapping the cancel text on the bar shown in onCreate closes this screen.
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }
}
