/*
 * Lets a page ask the server for a game's download link and open it outside the app. getGameUrl
 * builds form parameters from the bundled config's game id, the page's package name and the
 * channel id, then posts them through a fresh CSHttpRequestAsyTask. The callback runs on the UI
 * thread and either opens the returned url with ACTION_VIEW or shows a failure toast.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.TTChannelUtils;

/**
 * 页面桥 "DownloadGame"：向服务器取游戏的下载链接并用浏览器打开
 */
public class CSDownloadGame {
    private static final String TAG = "CSDownloadGame";
    private Activity activity;

    public CSDownloadGame(Activity activity) {
        this.activity = activity;
    }

    /**
     * Page JavaScript calls this on a WebView background thread; only the request starts here, and
     * the activity is launched later from the callback.
     */
    @JavascriptInterface
    public void getGameUrl(String packageName) {
        L.e(TAG, "获取下载地址 packageName:" + packageName);
        Map<String, String> params = new HashMap<>();
        params.put("game_id", ChannelUtil.loadConfig(activity));
        params.put("package_name", packageName);
        params.put("referer", TTChannelUtils.getChannelId(activity));
        CSHttpRequestAsyTask.newInstance().doPost(Constants.URL_DOWNLOAD_GAME, params, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                L.e(TAG, "下载地址返回：" + response);
                String url = "";
                // A failed request arrives as an empty string, which makes the JSONObject
                // constructor throw; that, a status other than 1, or a missing data.url all leave
                // url empty and end in the toast below.
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("status") == 1) {
                        url = json.getJSONObject("data").optString("url");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(url)) {
                    CommonUtil.showMessage(activity, "获取下载地址失败，请稍后重试");
                    return;
                }
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            @Override
            public void onCancel() {
                L.e(TAG, "请求中断");
            }
        });
    }
}
