/*
 * Keeps the first child of the activity's content frame sized to the visible window. init must run
 * after setContentView, since it captures that child and its starting height; a global layout
 * listener then calls possiblyResizeChildOfContent on every layout pass.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时把内容区的高度缩到可见区域，收起时恢复，使输入框不被键盘挡住
 */
public class KeyBoardListener {

	private Activity activity;
	private View mChildOfContent;
	private ViewGroup.LayoutParams layoutParams;
	private int originalHeight;
	private int usableHeightPrevious;

	/** 每个Activity各用一个，不持有旧的Activity */
	public static KeyBoardListener getInstance(Activity activity) {
		return new KeyBoardListener(activity);
	}

	private KeyBoardListener(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		FrameLayout content = activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		// No content yet means nothing is sized and no listener is added.
		if (mChildOfContent == null) {
			return;
		}
		layoutParams = mChildOfContent.getLayoutParams();
		originalHeight = layoutParams.height;
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		// Skipping unchanged heights stops the requestLayout below from retriggering this listener
		// endlessly.
		if (usableHeightNow == usableHeightPrevious) {
			return;
		}
		int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
		int heightDifference = usableHeightSansKeyboard - usableHeightNow;
		// The keyboard counts as open when it takes more than a quarter of the root height; e.g.
		// root 2000 px and visible 1200 px give 800 > 500, so the child shrinks to 1200.
		if (heightDifference > usableHeightSansKeyboard / 4) {
			// 键盘弹出
			layoutParams.height = usableHeightNow;
		} else {
			// 键盘收起
			layoutParams.height = originalHeight;
		}
		mChildOfContent.requestLayout();
		usableHeightPrevious = usableHeightNow;
	}
}
