/*
 * Keeps a Context-taking doPost signature but ignores the context and forwards url, params and
 * callback to a fresh CSHttpRequestAsyTask.
 */
package rendavik.cs.com.rendavik.common.http;

import android.content.Context;

import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.util.Map;

public class CSHttpAsyTask {

	public static CSHttpAsyTask newInstance() {
		return new CSHttpAsyTask();
	}

	public void doPost(Context context, String url, Map<String, Object> params, CSMasterHttpCallBack callBack) {
		CSHttpRequestAsyTask.newInstance().doPost(url, params, callBack);
	}
}
