/*
 * Sends one form-encoded POST per instance: doPost stores the callback, joins params into
 * key=value pairs with &, and starts the task on the shared thread pool. doInBackground writes the
 * body, reads the whole reply as UTF-8, and turns any failure into an empty string, so callers see
 * errors only as an empty response in onResponse on the UI thread. An instance can run only once,
 * so callers create a new one for each request.
 */
package rendavik.cs.com.rendavik.http;

import android.os.AsyncTask;

import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.util.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以表单方式POST请求：在后台线程发送，在UI线程回调；请求失败时回调空串
 */
public class CSHttpRequestAsyTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "CSHttpRequestAsyTask";

	private CSMasterHttpCallBack callBack;
	private String body;

	public static CSHttpRequestAsyTask newInstance() {
		return new CSHttpRequestAsyTask();
	}

	public void doPost(String url, Map<String, ?> params, CSMasterHttpCallBack callBack) {
		this.callBack = callBack;
		// 参数值按调用方给出的原样发送（部分调用方已自行编码）
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Values are appended as their string form, so a null value becomes the text null;
			// pair order follows the map's iteration order.
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		body = sb.toString();
		// THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queuing on the
		// default serial executor.
		executeOnExecutor(THREAD_POOL_EXECUTOR, url);
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			return new String(readBytes(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			L.e(TAG, "请求失败：" + urls[0] + " " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 读完并关闭输入流 */
	public static byte[] readBytes(InputStream input) throws IOException {
		try (InputStream in = input) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			return bytes.toByteArray();
		}
	}

	@Override
	protected void onPostExecute(String response) {
		if (callBack != null) {
			callBack.onResponse(response);
		}
	}

	@Override
	protected void onCancelled() {
		if (callBack != null) {
			callBack.onCancel();
		}
	}
}
