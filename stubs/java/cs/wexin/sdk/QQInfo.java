package cs.wexin.sdk;

/**
 * Stand-in for the QQ sign-in SDK's result: holds the token the stand-in made; no SDK is called.
 */
public class QQInfo {

	private final String access_token;

	public QQInfo(String access_token) {
		this.access_token = access_token;
	}

	public String getAccess_token() {
		return access_token;
	}
}
