/*
 * A lazily created shared instance that adds settings to a GameWebView. It also attaches a
 * GameWebviewClient built from the given context.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.webkit.WebSettings;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.app.GameWebviewClient;

public class WebViewUtils {

	private static WebViewUtils webViewUtils;

	public static WebViewUtils getIntance() {
		if (webViewUtils == null) {
			synchronized (WebViewUtils.class) {
				if (webViewUtils == null) {
					webViewUtils = new WebViewUtils();
				}
			}
		}
		return webViewUtils;
	}

	/** 游戏webview的补充设置（JS、localStorage等已在GameWebView中开启） */
	public void webviewSetting(GameWebView webView, Context context) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 游戏音视频无需手势即可播放（GameWebviewClient在页面加载完后自动播放）
		settings.setMediaPlaybackRequiresUserGesture(false);
		settings.setDefaultTextEncodingName("utf-8");
		// Each call builds a new GameWebviewClient, which replaces whatever WebViewClient the view
		// had before.
		webView.setWebViewClient(new GameWebviewClient(context));
	}
}
