/*
 * Fetches the game's login configuration from the server and loads the resulting page into the
 * game WebView, switching between a welcome image and the WebView. startLogin shows a progress
 * dialog, posts a request keyed on the package name and handles the reply. An empty reply shows an
 * error, a reply of [] reloads the last saved login URL, and otherwise the returned object
 * supplies the login URL, app id and version data. Before loading a page it registers JavaScript
 * bridges, and it saves the built URL so a later [] reply can reuse it.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.app.CSContact;
import rendavik.cs.com.rendavik.app.CSDownloadGame;
import rendavik.cs.com.rendavik.app.CSQQPay;
import rendavik.cs.com.rendavik.app.CopyCard;
import rendavik.cs.com.rendavik.app.JSUtils;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSHttpAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginUtils {

	private static final String TAG = "LoginUtils";

	private static LoginUtils loginUtils;
	private String appId;
	private Dialog progressDialog;

	private static Object[] objects = new Object[] {};

	public static LoginUtils getIntance() {
		if (loginUtils == null) {
			synchronized (objects) {
				loginUtils = new LoginUtils();
			}
		}
		return loginUtils;
	}

	public void startLogin(final Activity context, final ImageView iv_welcome, final GameWebView contentWebView,
						   final String device_imei, final String referer) {


		Log.e("tag","版本号："+DevicesUtil.getVersionCode(context));

		Map<String, Object> urlMap = new HashMap<>();
		urlMap.put("do", "filter_data");
		try {

			// Both modes request the same filter_data page but send different name and postfix
			// values: aclick4 for the app build, aclick2 for the H5 page build.
			if(!Constants.ISH5PAGESDK){
				urlMap.put("name", "游戏启动HA4");
				urlMap.put("postfix", "aclick4");
			}else {
				urlMap.put("name", "%E6%B8%B8%E6%88%8F%E5%90%AF%E5%8A%A8HA2");
				urlMap.put("postfix","aclick2");
			}

			urlMap.put("map[title]", URLEncoder.encode(context.getPackageName(),"utf-8"));

		}  catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Kept in a field so both onResponse and onCancel can reach it; its dismiss listener does
		// nothing.
		progressDialog = DialogUtils.showProgress(context, "数据加载ing...", new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		CSHttpAsyTask.newInstance().doPost(context, Constants.URL_GET_GAMEURL, urlMap, new CSMasterHttpCallBack() {
			@Override
			public void onResponse(String response) {
				try {

					// Dismissed first, so the dialog closes on every outcome of a delivered
					// response, including the error paths below.
					DialogUtils.dismiss(progressDialog);
					if(TextUtils.isEmpty(response)){
						Toast.makeText(context ,"请求失败，请检查网络重试!" ,Toast.LENGTH_LONG).show();
						iv_welcome.setVisibility(View.VISIBLE);
						contentWebView.setVisibility(View.GONE);
						return;
					}
					String loginUrl="";
					Log.e("tag", "response:" + response);

					//返回空列表时，加载上一次保存的登录链接
					if(response.equals("[]")){
						// Reuses the URL saved by an earlier successful run; this branch registers
						// the bridges and loads the URL but does not install the WebViewClient
						// that the main path sets.
						String savedUrl= (String) SharedPreferenceUtil.getPreference(context,"loginUrl","");
						if(savedUrl != null && !savedUrl.equals("")){
							L.e("tag","保存url:"+savedUrl);
							if(!Constants.ISH5PAGESDK){
								contentWebView.addJavascriptInterface(new CSContact(context), "Contact");
							}
							contentWebView.addJavascriptInterface(new CSDownloadGame(context), "DownloadGame");
							contentWebView.addJavascriptInterface(new CopyCard(context), "PrtScFun");
							contentWebView.addJavascriptInterface(new CSQQPay(context), "QQPay");
							contentWebView.addJavascriptInterface(new JSUtils(context, contentWebView, savedUrl), "AndroidUtils");
							contentWebView.addJavascriptInterface(new JSUtils(context, contentWebView, savedUrl), "MasterSDK");
							contentWebView.loadUrl(savedUrl);
							iv_welcome.setVisibility(View.GONE);
							contentWebView.setVisibility(View.VISIBLE);
						}else{
							Toast.makeText(context ,"请求失败，请检查网络重试!" ,Toast.LENGTH_LONG).show();
							iv_welcome.setVisibility(View.VISIBLE);
							contentWebView.setVisibility(View.GONE);
						}
						return;
					}

					try {

						//上报登录参数
						ToutiaoSDKUtils.collectToutiaoLogin(context,"mobile");

						//百度上报用户登录
						BaiduDataUtils.onBaiduSdkLogin();

						String username = (String) SharedPreferenceUtil.getPreference(context, "tt_username", "");
						if(!TextUtils.isEmpty(username))
							ToutiaoSDKUtils.setUserUniqueID(username);

						// The WebView is shown before parsing, so a parse failure below depends on
						// the outer catch to bring the welcome image back.
						iv_welcome.setVisibility(View.GONE);
						contentWebView.setVisibility(View.VISIBLE);

						// A reply like [{...}] becomes {...}, which is parsed as the single config
						// object.
						String itemStr = response.substring(1, response.length() - 1);

						L.e("tag", itemStr);

						JSONObject item = new JSONObject(itemStr);

						Log.e("tag",item.getString("ext4"));

						appId = item.getString("ext3");

						SharedPreferenceUtil.savePreference(context, "appId", appId);

						try {

							// Carrier and model are URL-encoded because they can contain spaces or
							// non-ASCII text; the other appended values go in as they are.
							String device_carrier = URLEncoder.encode(DevicesUtil.getCarrierType(context), "utf-8");
							String device_model = URLEncoder.encode(DevicesUtil.getPhoneModel(), "utf-8");

							// Parameters are appended with &, so ext4 is expected to already carry
							// a query string; the two branches differ only in the extra platform=3
							// for the app build.
							if(Constants.ISH5PAGESDK)
								loginUrl = item.getString("ext4") + "&device_imei=" + device_imei + "&referer=" + referer
										+ "&lm=" + referer + "&device_carrier=" + device_carrier + "&device_model=" + device_model + "&device_network="
										+ DevicesUtil.buildNetworkState(context) + "&device_os=android&game=" + ChannelUtil.loadConfig(context) + "&devices_oaid="+OaIdUtils.getOAID();
							else
								loginUrl = item.getString("ext4") + "&device_imei=" + device_imei + "&referer=" + referer
										+ "&lm=" + referer + "&device_carrier=" + device_carrier + "&device_model=" + device_model + "&device_network="
										+ DevicesUtil.buildNetworkState(context) + "&device_os=android&game=" + ChannelUtil.loadConfig(context) + "&platform=3&devices_oaid="+OaIdUtils.getOAID();

						} catch (Exception e) {
							e.printStackTrace();
						}

						Log.e("tag","登录链接："+loginUrl);

						SharedPreferenceUtil.savePreference(context,"loginUrl",loginUrl);


						if(!Constants.ISH5PAGESDK){
							contentWebView.addJavascriptInterface(new CSContact(context), "Contact");

							//获取后台返回的最新版本号
							int versionNo = item.getInt("ext1");

							Log.e("tag","后台获取版本号："+versionNo);

							// When the installed version code is lower than ext1, e.g. 3 against
							// 5, ext8 is loaded instead and the method returns, so only Contact is
							// registered and neither the login URL nor the WebViewClient below is
							// set.
							if (DevicesUtil.getVersionCode(context) < versionNo) {
								contentWebView.loadUrl(item.getString("ext8"));
								return;
							}

						}

						contentWebView.addJavascriptInterface(new CSDownloadGame(context), "DownloadGame");

						contentWebView.addJavascriptInterface(new CopyCard(context), "PrtScFun");
						contentWebView.addJavascriptInterface(new CSQQPay(context), "QQPay");

						// Two separate JSUtils instances built with the login URL back the
						// AndroidUtils and MasterSDK names, so pages can call either one.
						contentWebView.addJavascriptInterface(new JSUtils(context, contentWebView, loginUrl), "AndroidUtils");
						contentWebView.addJavascriptInterface(new JSUtils(context, contentWebView, loginUrl), "MasterSDK");
						contentWebView.loadUrl(loginUrl);

						contentWebView.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {

								Log.e("tag", "拦截：url:" + url);
								// Returning true for mail, map, phone and SMS links means the
								// WebView neither loads them nor passes them to another app.
								if (url.startsWith("mailto:") || url.startsWith("geo:") ||
										url.startsWith("tel:") || url.startsWith("smsto:")) {
									Log.e("tag", "电话");
									return true;
								}

								//拦截非http(s)链接
								else if (url != null && !url.startsWith("https://") && !url.startsWith("http://")) {
									// Any other non-http(s) scheme is dropped the same way; http
									// and https links load normally through the false return.
									return true;
								}

								return false;
							}

							@Override
							public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									// On Lollipop and later this also blocks HTTP content inside
									// HTTPS pages from then on.
									contentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
								}

								// 证书有误时不继续加载
								handler.cancel();
							}
						});

					} catch (Exception e) {
						// 交给外层处理：提示失败并显示欢迎图
						throw e;
					}

				} catch (Exception e) {
					// Catches the rethrown errors, such as a missing ext key or malformed JSON,
					// and brings the welcome image back.
					Log.e(TAG, "请求登录信息异常：" + e.toString());

					Toast.makeText(context ,"请求失败，请检查网络重试!" ,Toast.LENGTH_LONG).show();
					iv_welcome.setVisibility(View.VISIBLE);
					contentWebView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onCancel() {
				// A cancel only closes the progress dialog; the welcome image and the WebView keep
				// their current visibility.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

}
