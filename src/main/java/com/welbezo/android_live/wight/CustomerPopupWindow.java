/*
 * Provides a popup sized to the screen that dims its host Activity while shown and restores full
 * brightness when closed. The constructor sets width, height, focus and outside-touch dismissal.
 * showPopupWindow toggles between showing and closing, and closePopupWindow dismisses the popup
 * and resets the window alpha. The dismiss listener also calls closePopupWindow, so closing by an
 * outside tap restores brightness too.
 */
package com.welbezo.android_live.wight;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.welbezo.android_live.R;
import com.welbezo.android_live.common.DensityUtil;

public class CustomerPopupWindow extends PopupWindow {
	private Activity mContext;

	/**
	 * 带绝对位置的弹出框
	 * 
	 * @param context
	 * @param mView
	 *            弹窗的内容布局
	 * @param sideMargin
	 *            弹窗贴屏幕两边的间距
	 * @param autoheight
	 *            是否需要自动调整布局的高度。
	 */
	public CustomerPopupWindow(Activity context, View mView, int sideMargin,
			boolean autoheight) {
		mContext = context;
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		// The fixed height is two thirds of the display height, rounded; for example, 1920 px
		// gives 1280 px.
		int mHeight = (int) Math.rint(d.getHeight() / 1.50);
		// sideMargin is converted from dp by DensityUtil and subtracted once from the full display
		// width, so it covers both sides together.
		int mWidth = d.getWidth() - DensityUtil.dip2px(context, sideMargin);
		this.setContentView(mView);
		this.setWidth(mWidth);// 设置宽值
		if (autoheight) {
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置高值
		} else {
			this.setHeight(mHeight);// 设置高值
		}
		this.setFocusable(true);
		this.setOutsideTouchable(true);// 点击外部可取消显示
		this.update();
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (this != null) {
					closePopupWindow();
				}
			}
		});
		this.setAnimationStyle(R.style.AnimationFade);
	}

	// 显示 带绝对位置的弹出框
	public void showPopupWindow(View view, int gravity) {
		// Calling this while the popup is shown closes it instead of showing it again.
		if (isShowing()) {
			closePopupWindow();
		} else {
			WindowManager.LayoutParams params = mContext.getWindow()
					.getAttributes();
			params.alpha = 0.6f;
			mContext.getWindow().setAttributes(params);

			// 顶部或底部对齐时显示在 view 下方，否则按 gravity 定位
			if (gravity == Gravity.BOTTOM || gravity == Gravity.TOP) {
				this.showAsDropDown(view, 0, 0);
			} else {
				this.showAtLocation(view, gravity, 0, 0);
			}
		}
	}

	// 关闭弹窗并恢复窗口背景透明度
	public void closePopupWindow() {
		if (this != null && this.isShowing()) {
			this.dismiss();
		}
		// The alpha is reset even when the popup is already gone, which is the case when this is
		// called from the dismiss listener.
		WindowManager.LayoutParams params = mContext.getWindow()
				.getAttributes();
		params.alpha = 1f;
		mContext.getWindow().setAttributes(params);
	}

}
