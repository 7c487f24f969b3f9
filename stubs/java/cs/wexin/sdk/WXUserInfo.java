package cs.wexin.sdk;

/**
 * Stand-in for the WeChat sign-in SDK's result: holds the token and openid the stand-in made;
 * no SDK is called.
 */
public class WXUserInfo {

	private final String access_token;
	private final String openId;

	public WXUserInfo(String access_token, String openId) {
		this.access_token = access_token;
		this.openId = openId;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenId() {
		return openId;
	}
}
