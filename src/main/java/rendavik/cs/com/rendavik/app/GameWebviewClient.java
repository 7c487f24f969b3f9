/*
 * A WebViewClient that tries to serve each resource request from the app's assets before the
 * network. shouldInterceptRequest asks the base client first; getWebResourceResponse then turns
 * the URL's path into an asset name and returns a stream for it. If the asset can't be opened, the
 * base result is used instead. tel: links are blocked, and after each page finishes, scripts call
 * play() on its video and audio elements.
 */
package rendavik.cs.com.rendavik.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.util.L;

import java.io.IOException;

public class GameWebviewClient extends WebViewClient {

    private Context context;

    public GameWebviewClient(Context context) {
        this.context = context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The base client's answer is the fallback, used only when the asset lookup fails; by
        // default it is null, which lets the WebView fetch from the network.
        return getWebResourceResponse(super.shouldInterceptRequest(view, url), url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // tel: links return true, so the WebView ignores them; every other URL returns false and
        // loads in the view as usual.
        if (url.startsWith("tel:")) {
            return true;
        }
        return false;
    }

    public void onReceivedSslError(GameWebView view, SslErrorHandler handler, SslError error) {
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

        // After the base handling, two javascript: URLs run immediately invoked functions inside
        // the loaded page without navigating away: the first plays every video element, the second
        // every audio element.
        super.onPageFinished(view, url);
        //注入js代码，播放页面中的视频和音频
        view.loadUrl("javascript:(function() { var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");
        view.loadUrl("javascript:(function() { var videos = document.getElementsByTagName('audio'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");

    }

    /**
     * 拦截本地资源
     *
     * @param response
     * @param url
     * @return
     */
    private WebResourceResponse getWebResourceResponse(WebResourceResponse response, String url) {
        L.d("tag", "URL:" + url);
        //加载本地文件
        String keyUrl = url.substring(url.indexOf("/", url.indexOf("://") + 3) + 1);
        // Types are tested in this order, with contains on the whole URL except .js, which uses
        // endsWith on keyUrl. So "x/a.png?v.css" is served as PNG, and "x/a.js?v=1" falls to the
        // untyped branch.
        if (url.contains(".png")) {
            try {
                return new WebResourceResponse("image/png", "UTF-8", context.getAssets().open(keyUrl));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (url.contains(".jpg")) {
            try {
                return new WebResourceResponse("image/jpeg", "UTF-8", context.getAssets().open(keyUrl));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (url.contains(".gif")) {
            try {
                return new WebResourceResponse("image/gif", "UTF-8", context.getAssets().open(keyUrl));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (keyUrl.endsWith(".js")) {
            try {
                return new WebResourceResponse("application/x-javascript", "UTF-8", context.getAssets().open(keyUrl));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (url.contains(".css")) {
            try {
                return new WebResourceResponse("text/css", "UTF-8", context.getAssets().open(keyUrl));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Other types get a null MIME type and are still served if an asset with that name
            // exists.
            try {
                //其他类型资源处理
                return new WebResourceResponse(null, "UTF-8", context.getAssets().open(keyUrl));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when opening the asset threw IOException.
        return response;
    }

}
