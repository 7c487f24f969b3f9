/*
 * Methods exposed to page JavaScript that link the game page to native features. They report
 * registration, role and level events to several analytics helpers and store the role name. They
 * start QQ or WX logins and turn the result into a login URL loaded back into the shared
 * GameWebView. They also return device identifiers as JSON and open other apps, browsers or a chat
 * group through intents. Constants.LOGIN_TYPE is shared state linking QQLogin to switchAccount.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cs.wexin.sdk.ConfigUtils;
import cs.wexin.sdk.QQInfo;
import cs.wexin.sdk.QQLoginCallBack;
import cs.wexin.sdk.WXLoginCallBack;
import cs.wexin.sdk.WXUserInfo;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.util.BaiduDataUtils;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.DeviceUuidUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.GDTSDKUtil;
import rendavik.cs.com.rendavik.util.GismSDKUtil;
import rendavik.cs.com.rendavik.util.KuaishouSDKUtil;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSUtils {
    private Activity mActivity;
    private GameWebView mWebview;
    /**
     * Sent URL-encoded as the forward parameter of both login URLs.
     */
    private String loginUrl;
    private String TAG = "h5_js";

    public JSUtils(Activity activity, GameWebView mWebview, String loginUrl) {
        mActivity = activity;
        this.loginUrl = loginUrl;
        this.mWebview = mWebview;
    }


    @JavascriptInterface
    public void todayCollectRegister() {
        // 今日头条注册
        Log.e(TAG, "头条注册");
        // The helpers are called in turn with nothing caught, so an exception from one stops the
        // later ones.
        ToutiaoSDKUtils.collectToutiaoRegister("mobile");
        BaiduDataUtils.onBaiduSdkRegister();
        // 广点通注册
        GDTSDKUtil.logRegister(mActivity);
        // 快手注册
        KuaishouSDKUtil.logRegister();
        GismSDKUtil.logRegister("mobile");
    }


    /**
     * 提交玩家角色信息（JSON），按 event 上报各统计SDK
     * enter_role 进入游戏选择角色进入
     * create_role 创建角色后调用
     * level_role 玩家升级时调用，level 为等级
     *
     * @param type
     */
    @JavascriptInterface
    public void submitUserInfo(String type) {
        Log.e(TAG, "js submitUserInfo 玩家角色信息：" + type);
        // Null or empty input is ignored; malformed JSON or a non-numeric level throws into the
        // catch below, which only prints the trace.
        if (!TextUtils.isEmpty(type)) {
            try {
                JSONObject jsonObject = new JSONObject(type);
                if (jsonObject.length() > 0) {
                    // The three event checks are separate ifs, but a given event value can match
                    // only one; enter_role only logs.
                    if (jsonObject.has("event") && jsonObject.getString("event").equals("enter_role")) {
                        Log.e(TAG, "js submitUserInfo type：" + jsonObject.getString("event"));
                    }
                    if (jsonObject.has("event") && jsonObject.getString("event").equals("create_role")) {
                        BaiduDataUtils.onBaiduSdkCreateRole();
                        // A missing name is sent as an empty string.
                        KuaishouSDKUtil.logCreateRole(jsonObject.has("name") ? jsonObject.getString("name") : "");
                        GismSDKUtil.logCreateRole();
                        Log.e(TAG, "js submitUserInfo type：" + jsonObject.getString("event"));
                    }
                    if (jsonObject.has("event") && jsonObject.getString("event").equals("level_role")) {
                        BaiduDataUtils.onBaiduSdkUpGrade();
                        // The level defaults to "0" when absent. For
                        // {"event":"level_role","level":"12"} both helpers get 12. For "12a",
                        // parseInt throws after the upgrade call above has already run, so only
                        // that first report is made.
                        String level = "0";
                        if (jsonObject.has("level")) {
                            level = jsonObject.getString("level");
                        }
                        KuaishouSDKUtil.logLevelUp(Integer.parseInt(level));
                        GismSDKUtil.logLevelUp(Integer.parseInt(level));
                        Log.e(TAG, "js submitUserInfo type：" + jsonObject.getString("event"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 用户选择或者创建角色时传递的参数值，即游戏的角色名
     *
     * @param userName
     */
    @JavascriptInterface
    public void CollectUserRoleInfo(String userName) {
        Log.e(TAG, "用户角色名称：" + userName);

        // The name is stored under tt_username and then set as the unique user ID;
        // todayCollectUserName does the same with a different log line.
        SharedPreferenceUtil.savePreference(mActivity, "tt_username", userName);

        ToutiaoSDKUtils.setUserUniqueID(userName);
    }

    /**
     * 用户名，用于头条SDK
     *
     * @param userName
     */
    @JavascriptInterface
    public void todayCollectUserName(String userName) {
        Log.e(TAG, "用户角色名称2：" + userName);
        SharedPreferenceUtil.savePreference(mActivity, "tt_username", userName);
        ToutiaoSDKUtils.setUserUniqueID(userName);
    }


    /**
     * qq登录方式
     */

    @JavascriptInterface
    public void QQLogin() {

        // The type is set before the login starts, not only on success, so after a cancelled QQ
        // login switchAccount still logs out.
        Constants.LOGIN_TYPE = 1;

        Log.e(TAG, "qq登录");
        ThirdPartyLoginUtils.QQLogin(mActivity, new QQLoginCallBack() {
            @Override
            public void onResponse(QQInfo qqInfo) {
                Constants.LOGIN_TYPE = 1;
                try {
                    // The access token from the result and the configured app id go into the login
                    // URL; any exception, including from loading the config, is only printed and
                    // nothing is loaded.
                    String QQLoginUrl = "http://login.example/api/qq.php?_qq_action=login&access_token=" + qqInfo.getAccess_token()
                            + "&appid=" + ConfigUtils.loadProConfig(mActivity).getQQAppId() + "&_9377_forward="
                            + URLEncoder.encode(loginUrl, "utf-8");
                    mWebview.loadUrl(QQLoginUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {
                Log.e("tag", "登录失败");
            }
        });
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    public void WXLogin() {

        Log.e(TAG, "微信登录");
        // LOGIN_TYPE is not set here, so after a WX login switchAccount logs out only if an
        // earlier QQLogin left it at 1. Only UnsupportedEncodingException is caught inside the
        // callback.
        ThirdPartyLoginUtils.WXLogin(new WXLoginCallBack() {
            @Override
            public void onWxLoginSuccess(WXUserInfo wxUserInfo) {
                try {
                    String Wx_Url = "http://login.example/api/wx_login.php?_wx_action=login&access_token=" + wxUserInfo.getAccess_token()
                            + "&openid=" + wxUserInfo.getOpenId() + "&appid=" + ConfigUtils.loadProConfig(mActivity).getWXAppId()
                            + "&scope=snsapi_userinfo&mini=0&_9377_forward=" + URLEncoder.encode(loginUrl, "utf-8");
                    mWebview.loadUrl(Wx_Url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 切换账号，QQ登录时退出QQ
     */
    @JavascriptInterface
    public void switchAccount() {
        Log.e(TAG, "切换 switchAccount");
        // Only type 1 triggers a logout; any other value returns without doing anything.
        if (Constants.LOGIN_TYPE == 1) {
            ThirdPartyLoginUtils.qqLogout(mActivity);
        }
    }

    @JavascriptInterface
    public String getAndroidInfo() {
        Log.e(TAG, " getAndroidInfo");


        // If a getter returns null, put drops that key rather than throwing, so the JSON can lack
        // some fields; a JSONException stops the later puts, but the partial object is still
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("IMEI", DevicesUtil.getIMEI(mActivity));
            jsonObject.put("uuid", DeviceUuidUtil.getInstance(mActivity).getDeviceUuid());
            jsonObject.put("macAdress", DevicesUtil.getMac(mActivity));
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();

    }


    @JavascriptInterface
    public void jumpBrowser(String urlscheme, String packageName) {
        Log.e(TAG, " jumpBrowser urlScheme:" + urlscheme + "  downloadUrl:" + packageName);

        // queryIntentActivities with no flags checks whether any activity handles the scheme. If
        // none does, the second argument goes to CSDownloadGame.getGameUrl; otherwise the handler
        // opens in a new task.
        PackageManager pm = mActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlscheme));

        // 没有能处理该scheme的应用时去下载
        if (pm.queryIntentActivities(intent, 0).isEmpty()) {
            CSDownloadGame csDownload = new CSDownloadGame(mActivity);
            csDownload.getGameUrl(packageName);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }


    @JavascriptInterface
    public void jumpBrowser(String downloadUrl) {
        Log.e(TAG, " jumpBrowser url:" + downloadUrl);
        // Unlike the two-argument form, this makes no handler check and has no catch around
        // startActivity.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(downloadUrl));
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void jumpQQ(String qq) {
        Log.e(TAG, " jumpQQ qq:" + qq);
        try {
            // The number goes into the chat URI as given, without encoding; any failure to start
            // shows a long toast.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1")));
        } catch (Exception e) {
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
        }
    }


    @JavascriptInterface
    public void jumpQQGroup(String game) {
        Log.e(TAG, " jumpQQGroup 调用QQ群：" + game);
        // The game config string gates the request: when null or empty, only a toast shows.
        // Otherwise it is sent both in the query string and as a POST field.
        final String gameStr = ChannelUtil.loadGameConfig(mActivity);
        if (gameStr != null && !gameStr.equals("")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("game", gameStr);

            CSMasterAsyTask.newInstance().doPost("https://login-cn.example/api/qq_group.php?game=" + gameStr, map, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("tag", "qq群返回：" + response);
                        if (!TextUtils.isEmpty(response)) {
                            Intent intent = new Intent();
                            // The non-empty response is appended, unencoded, as the last value of
                            // an inner URL that is already percent-encoded, and the intent opens
                            // it in a new task.
                            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + response));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                mActivity.startActivity(intent);
                            } catch (Exception e) {
                                // 未安装手Q或安装的版本不支持
                                Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // An empty response means no group exists for this game, so a message
                            // shows instead of an intent.
                            CommonUtil.showMessage(mActivity, "游戏暂未创建QQ群");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onCancel() {
                    Log.e("tag", "请求中断");
                }
            });
        } else {
            Toast.makeText(mActivity, "尚未初始化", Toast.LENGTH_LONG).show();
        }


    }

}
