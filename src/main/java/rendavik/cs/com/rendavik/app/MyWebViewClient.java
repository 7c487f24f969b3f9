/*
 * Intercepts every resource request made by a WebView and tries to answer it from the app's
 * assets, logging each URL, page link and loaded resource along the way. shouldInterceptRequest
 * first takes the default response from the base class and hands it to getWebResourceResponse.
 * That method replaces it with an asset stream when one can be opened, and otherwise returns it
 * unchanged. The MIME type is picked from the URL's extension, and the asset name is the path
 * after the host.
 */
package rendavik.cs.com.rendavik.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;

import java.io.IOException;

public class MyWebViewClient extends WebViewClient {
    /**
     * Used only to reach the asset manager when opening files for intercepted requests.
     */
    private Context mContext;


    public MyWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Log.e("tag", "拦截URL:" + url);
        // The base class result is passed in as the fallback, so a request whose asset cannot be
        // opened is handled as if it had not been intercepted.
        return getWebResourceResponse(super.shouldInterceptRequest(view, url), url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.e("tag", "shouldOverrideUrlLoading：" + request.getUrl());
        return super.shouldOverrideUrlLoading(view, request);
    }

    public void onReceivedSslError(GameWebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();  // 拒绝无效证书
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.e("tag", "onLoadResource加载资源：" + url);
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


    // Serves the requested file from the assets, using the URL path after the host as the asset name
    private WebResourceResponse getWebResourceResponse(WebResourceResponse response, String url) {
        Log.e("tag", "截取url:" + url);

            String keyUrl = url.substring(url.indexOf("/", url.indexOf("://") + 3) + 1);
            // The image and stylesheet checks test the full URL with contains, so a query such as
            // "?f=a.png" also matches, while scripts match only when keyUrl ends in ".js"; the
            // first matching branch wins.
            if (url.contains(".png")) {
                try {
                    response = new WebResourceResponse("image/png", "UTF-8", mContext.getAssets().open(keyUrl));

                } catch (IOException e) {
                    // When the asset is missing, response keeps the value passed in, so the
                    // request falls back to the default handling.
                    e.printStackTrace();
                }
            } else if (url.contains(".jpg")) {
                try {
                    response = new WebResourceResponse("image/jpeg", "UTF-8", mContext.getAssets().open(keyUrl));

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (url.contains(".gif")) {
                try {
                    response = new WebResourceResponse("image/gif", "UTF-8", mContext.getAssets().open(keyUrl));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (keyUrl.endsWith(".js")) {
                try {
                    response = new WebResourceResponse("application/x-javascript", "UTF-8", mContext.getAssets().open(keyUrl));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if (url.contains(".css")) {
                try {
                    response = new WebResourceResponse("text/css", "UTF-8", mContext.getAssets().open(keyUrl));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    // Any other file is still looked up in the assets, with a null MIME type.
                    response = new WebResourceResponse(null, "UTF-8", mContext.getAssets().open(keyUrl));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        return response;
    }
}
