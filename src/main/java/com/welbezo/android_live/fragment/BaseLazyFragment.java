package com.welbezo.android_live.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.welbezo.android_live.common.LiveApplication;

/**
 * Fragment that loads its data only when it becomes visible. Subclasses set isPrepared once their
 * views exist and load in lazyLoad().
 */
public abstract class BaseLazyFragment extends Fragment {
    protected Activity curActivity;
    protected LiveApplication app;
    protected boolean isPrepared;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        curActivity = activity;
        app = LiveApplication.getInstance();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 可见且视图已创建时才加载
        if (isVisibleToUser && isPrepared) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
