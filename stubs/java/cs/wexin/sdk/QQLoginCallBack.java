package cs.wexin.sdk;

/**
 * Stand-in for the QQ sign-in SDK's callback; no SDK is called.
 */
public interface QQLoginCallBack {

	void onResponse(QQInfo qqInfo);

	void onCancel();
}
