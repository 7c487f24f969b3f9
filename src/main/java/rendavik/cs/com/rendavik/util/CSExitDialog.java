/*
 * Shows an exit dialog whose WebView displays promotional content fetched from the server, along
 * with an exit button and a close icon. processLogic configures the WebView and posts the request.
 * The response fills the shared text and url fields and loads the HTML. A touch on the WebView
 * opens url in an external viewer, falling back to a fixed address until a response has set it.
 * The exit button hands off to the registered CSExitCallback, while the close icon only dismisses
 * the dialog.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSExitCallback;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CSExitDialog extends BaseDialog {

	private Activity mActivity;

	private Button btnExit;

	private CSExitCallback callback;

	private GameWebView webView;
	private ImageView ivClose;

	/**
	 * text holds the ext4 HTML or plain text and url holds the link opened on touch; both stay
	 * null until a response parses.
	 */
	private String text, url, title;
	private float initX, initY;


	public CSExitDialog(Activity activity) {
		super(activity, 1.0f);
		this.mActivity = activity;
	}

	public void setExiCallback(CSExitCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void findViewById() {
		btnExit = findViewById(R.id.btn_exit);
		ivClose = findViewById(R.id.iv_exit_close);
		webView = findViewById(R.id.wv_exit);
		// Acting on ACTION_DOWN opens the link as soon as the finger lands, and returning false
		// still lets the WebView receive the rest of the gesture.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){

					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_VIEW);

					if(!TextUtils.isEmpty(url)){
						intent.setData(Uri.parse(url));
					}else{
						intent.setData(Uri.parse("https://m.game-portal.example/"));
					}

					mActivity.startActivity(intent);
				}
				return false;
			}
		});

	}

	@Override
	protected void processLogic() {

		WebViewUtils.getIntance().webviewSetting(webView, mActivity);

		webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
		webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setWebViewClient(webViewClient);

		Map<String, Object> urlMap = new HashMap<>();
		urlMap.put("do", "filter_data");
		urlMap.put("page", "game");
		urlMap.put("map[title]", ChannelUtil.loadConfig(mActivity));
		urlMap.put("postfix","sdk_game_quit");
		try {
			// Only name is URL-encoded here; UTF-8 is always supported, so this catch does not run
			// in practice.
			urlMap.put("name", URLEncoder.encode("SDK游戏退出","utf-8"));//广告位名
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		CSHttpRequestAsyTask.newInstance().doPost(Constants.URL_PAGE_EXIT_GAME, urlMap, new CSMasterHttpCallBack() {
			@Override
			public void onResponse(String response) {
				try {

					if(TextUtils.isEmpty(response)){
						return;
					}

					// Drops the first and last characters, so a one-element array such as [{...}]
					// becomes the object inside; a missing ext4 or url key throws and is caught
					// below, leaving text and url unchanged.
					JSONObject item = new JSONObject(response.substring(1,response.length()-1));
					text = item.getString("ext4");
					url = item.getString("url");
					L.e("tag", "tuichu:" + response);

					if(!TextUtils.isEmpty(text)){
						// Text containing img is loaded as ready-made HTML; anything else is
						// wrapped in a grey div with a 30px font and 6px body padding.
						if(text.contains("img")) {
							Log.e("tag","加载图片："+text);
							webView.loadData(text, "text/html; charset=UTF-8", null);
						}else{
							webView.loadData("<style>body{margin:0; padding:6px;}</style> <div style=\"background:#f0f0f0; font-size: 30px;\">"+text+"</div>", "text/html; charset=UTF-8", null);
						}
					}

					
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

			@Override
			public void onCancel() {
			}
		});

	}

	/**
	 * Being a field initializer, it already exists when processLogic installs it; link loading and
	 * SSL errors keep WebViewClient's default handling.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 默认处理：取消加载证书有误的页面
			super.onReceivedSslError(view, handler, error);
		}

	};


	@Override
	protected void setListener() {
		btnExit.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}

	@Override
	protected void loadLayout() {

		setContentView(R.layout.cs_exit);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_exit_close){
			dismiss();
		}
		else if(v.getId() == R.id.btn_exit){
			// Needs setExiCallback to have been called first; the dialog is not dismissed here.
			callback.onExit();
		}


	}

}
