package cs.wexin.sdk;

/**
 * Stand-in for the WeChat sign-in SDK's callback; no SDK is called.
 */
public interface WXLoginCallBack {

	void onWxLoginSuccess(WXUserInfo wxUserInfo);
}
