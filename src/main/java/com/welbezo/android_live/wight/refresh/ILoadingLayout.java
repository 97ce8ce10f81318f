/*
 * Declares the setters through which callers change a loading layout's pull, release and
 * refreshing labels, last-updated text, drawable and text typeface without depending on its
 * concrete class.
 */
package com.welbezo.android_live.wight.refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    /**
     * 设置下拉刷新可用
     */
    void setPullLabel(CharSequence pullLabel);
    /**
     * 设置刷新中状态
     *
     */
    void setRefreshingLabel(CharSequence refreshingLabel);
    /**
     * 松开就会刷新
     *
     */
    void setReleaseLabel(CharSequence releaseLabel);
    /**
     * 动画，图片
     *
     */
    void setLoadingDrawable(Drawable drawable);
    /**
     * 最后更新时间
     *
     */
    void setLastUpdatedLabel(CharSequence label);
    /**
     * 文本字体
     *
     */
    void setTextTypeface(Typeface tf);
}
