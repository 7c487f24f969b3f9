/*
 * Lets a web page pick a file. When the page asks, the pending callback is kept and the system
 * content picker is started for result with REQUEST_CODE, limited to images. The activity's result
 * must then be passed to uploadImgFromSysPhotos, which answers the page once and clears the kept
 * callback.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页选择文件上传：打开系统相册选图，结果经MainActivity.onActivityResult(10001)交回网页
 */
public class WebViewUpload extends WebChromeClient {

	public static final int REQUEST_CODE = 10001;

	private Activity activity;
	private ValueCallback<Uri[]> filePathCallback;

	public WebViewUpload(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// Only one chooser is tracked. A second request before a result replaces the first
		// callback, and the first is never answered.
		this.filePathCallback = filePathCallback;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CODE);
		return true;
	}

	/** 把相册选中的图片交回网页，取消时交回null */
	public void uploadImgFromSysPhotos(int resultCode, Intent data) {
		if (filePathCallback == null) {
			return;
		}
		Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
		filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
		// Clearing the callback makes a later result with no chooser pending return early, instead
		// of answering the same callback twice.
		filePathCallback = null;
	}
}
