/*
 * Subclasses supply the four hooks; the constructors pick either a full-screen translucent theme
 * or a dialog theme sized to a fraction of screen width. Sizing happens after loadLayout and
 * before views are looked up.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类：onCreate中依次调用 loadLayout、findViewById、setListener、processLogic
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	/** 对话框宽度占屏幕宽度的比例，0 表示铺满窗口 */
	private float widthRatio;

	/** fullScreen 为 true 时铺满整个窗口（透明背景，无标题） */
	public BaseDialog(Activity activity, boolean fullScreen) {
		super(activity, fullScreen ? android.R.style.Theme_Translucent_NoTitleBar : android.R.style.Theme_Dialog);
	}

	/** 居中对话框，宽度为屏幕宽度的 widthRatio 倍 */
	public BaseDialog(Activity activity, float widthRatio) {
		super(activity, android.R.style.Theme_Dialog);
		this.widthRatio = widthRatio;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadLayout();
		// Sizing applies only with the float constructor and a ratio above 0; e.g. a 1080 px
		// screen width and ratio 0.8 give a width of 864 px while height wraps content. The
		// boolean constructor leaves widthRatio at 0 and skips this.
		if (widthRatio > 0) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
			getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		findViewById();
		setListener();
		processLogic();
	}

	/** 设置布局 */
	protected abstract void loadLayout();

	/** 查找控件 */
	protected abstract void findViewById();

	/** 设置监听 */
	protected abstract void setListener();

	/** 处理业务逻辑 */
	protected abstract void processLogic();
}
