/*
 * Forwards each doPost to a new CSHttpRequestAsyTask, since one AsyncTask instance can be executed
 * only once.
 */
package rendavik.cs.com.rendavik.common.http;

import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.util.Map;

public class CSMasterAsyTask {

	public static CSMasterAsyTask newInstance() {
		return new CSMasterAsyTask();
	}

	public void doPost(String url, Map<String, String> params, CSMasterHttpCallBack callBack) {
		CSHttpRequestAsyTask.newInstance().doPost(url, params, callBack);
	}
}
