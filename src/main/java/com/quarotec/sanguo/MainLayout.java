/*
 * Root FrameLayout that calls MainActivity.onLayoutChanged after laying out children, but only
 * when its own bounds changed.
 */
package com.quarotec.sanguo;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * MainActivity的根视图，布局变化时(如软键盘弹出)通知MainActivity
 *
 */
public class MainLayout extends FrameLayout {

	private MainActivity mActivity;

	public MainLayout(Context context) {
		super(context);
		// The cast throws unless this layout is built with a MainActivity.
		mActivity = (MainActivity) context;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			mActivity.onLayoutChanged();
		}
	}
}
