package com.welbezo.android_live.wight.refresh.internal;

import android.view.View;

/**
 * Keeps the public setEmptyView apart from setEmptyViewInternal, which goes to
 * AdapterView.setEmptyView.
 */
public interface EmptyViewMethodAccessor {
    /**
     * 调用ListView.setEmptyView
     * @param newEmptyView 作为ListView空view
     *
     */
    void setEmptyView(View newEmptyView);
    /**
     * 调用AdapterView.setEmptyView
     * @param newEmptyView 作为ListView AdapterView.setEmptyView
     *
     */
    void setEmptyViewInternal(View newEmptyView);
}
