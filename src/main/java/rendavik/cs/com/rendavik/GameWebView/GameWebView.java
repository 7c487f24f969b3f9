/*
 * A WebView subclass that, outside a layout editor preview, configures its own settings and adds a
 * hidden one-pixel EditText child. Every constructor goes through init, so both exist before the
 * view is used. onTouchEvent then moves focus to that child on each touch-down.
 */
package rendavik.cs.com.rendavik.GameWebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

public class GameWebView extends WebView {
    private Context mContext;
    private EditText mFocusDistraction;

    public GameWebView(Context context) {
        super(context);
        init(context);
    }

    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化webview相关，比如焦点分散，webview配置等
     *
     * @param context
     */
    private void init(Context context) {
        // In a layout editor preview all setup is skipped, so neither the focus child nor the
        // settings are applied there.
        if (isInEditMode()) {
            return;
        }
        this.mContext = context;

        //设置焦点分散
        setupFocusDistraction(context);

        //配置webview
        setupWebViewSettings();

    }

    // 设置焦点分散：添加一个1x1的透明EditText用于接收焦点
    private void setupFocusDistraction(Context context) {
        // The EditText becomes a child of this view with a transparent background, so it can hold
        // focus without being seen.
        mFocusDistraction = new EditText(context);
        mFocusDistraction.setBackgroundResource(android.R.color.transparent);
        this.addView(mFocusDistraction);
        // addView gives the child default layout params, which is why the size is set afterwards;
        // the params object is changed in place rather than set again.
        mFocusDistraction.getLayoutParams().width = 1;
        mFocusDistraction.getLayoutParams().height = 1;
    }

    /**
     * 配置webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebViewSettings() {
        // LOAD_NO_CACHE makes every load skip the HTTP cache, and the app cache is turned off as
        // well. Wide viewport together with overview mode fits the page to the view's width. Pinch
        // zoom stays on, with no zoom buttons shown.
        WebSettings webSettings = this.getSettings();
        //支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 支持html的localStorage
        webSettings.setDomStorageEnabled(true);

        //设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true);   //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);        // 自适应屏幕

        // 缩放
        webSettings.setSupportZoom(true);           //是否可以缩放
        webSettings.setBuiltInZoomControls(true);   //启用内置缩放
        webSettings.setDisplayZoomControls(false);  //不显示缩放按钮
        //加载策略：不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //允许访问本地文件
        webSettings.setAllowFileAccess(true);
        //关闭应用缓存
        webSettings.setAppCacheEnabled(false);

        // 硬件加速渲染
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void scrollTo(int l, int t) {
        super.scrollTo(l, t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN moves focus, pulling it off whatever held it before; the event still
        // goes on to WebView, so taps and scrolling work as usual.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            //按下时让焦点落到分散用的EditText上
            mFocusDistraction.requestFocus();
        }
        return super.onTouchEvent(event);
    }
}
