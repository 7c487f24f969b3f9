/*
 * Callback for CSHttpRequestAsyTask: onResponse gets the body, or an empty string on failure;
 * onCancel reports cancellation.
 */
package rendavik.cs.com.rendavik.common.http;

public interface CSMasterHttpCallBack {

	void onResponse(String response);

	void onCancel();
}
