/*
 * Bridges a page's JavaScript call to a new WXWebViewActivity screen: openContact passes the
 * page-supplied url through unchanged as the "url" extra and starts that activity from the held
 * Activity.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import rendavik.cs.com.rendavik.util.L;

/**
 * 页面桥 "Contact"：在 WXWebViewActivity 中打开客服链接
 */
public class CSContact {
    private Activity activity;

    public CSContact(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void openContact(String url) {
        L.e("CSContact", "客服链接：" + url);
        Intent intent = new Intent(activity, WXWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
