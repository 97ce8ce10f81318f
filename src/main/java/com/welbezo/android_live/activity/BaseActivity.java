/*
 * Shared base for the app's activities. onCreate stores the application singleton in app,
 * registers the activity with ActivityManager and locks the screen to portrait. The helper methods
 * then drive a common title bar by view id and keep at most one tracked progress dialog.
 * Subclasses must call setContentView with a layout that holds those ids before they use the title
 * helpers. The screens shown call showProgress before a request and dismissProgress in its
 * callbacks.
 */
package com.welbezo.android_live.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbezo.android_live.R;
import com.welbezo.android_live.common.ActivityManager;
import com.welbezo.android_live.common.LiveApplication;
import com.welbezo.android_live.wight.CustomProgressDialog;
import com.welbezo.android_live.wight.CustomToast;

public class BaseActivity extends FragmentActivity {

    /**
     * Set in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    public LiveApplication app;
    /**
     * Holds the dialog most recently created by showProgress; dismissProgress closes it but does
     * not clear this field.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = LiveApplication.getInstance();
        ActivityManager.getInstance().addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setTitleText(int titleResId) {
        setTitleText(getString(titleResId));
    }

    /**
     * Any exception from the lookup or the cast, such as a layout without title_label, is
     * swallowed, and the title is simply left unset.
     */
    protected void setTitleText(String title) {
        try {
            ((TextView) findViewById(R.id.title_label)).setText(title);
        } catch (Exception e) {
        }
    }

    /**
     * A null listener falls back to onBackPressed, and any other listener replaces that default.
     * The listener goes on layout_left, while title_left is only made visible.
     */
    protected void setBackButton(View.OnClickListener onClickListener) {
        findViewById(R.id.title_left).setVisibility(View.VISIBLE);
        if (onClickListener == null) {
            findViewById(R.id.layout_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            findViewById(R.id.layout_left).setOnClickListener(onClickListener);
        }
    }

    /**
     * Only 0 hides the left icon with GONE; every other value shows it.
     */
    protected void setBackButton(int Visibility) {
        if (Visibility == 0) {
            findViewById(R.id.title_left).setVisibility(View.GONE);
        } else {
            findViewById(R.id.title_left).setVisibility(View.VISIBLE);
        }
    }

    protected void setRightButton(String text, View.OnClickListener onClickListener) {
        TextView right_text = (TextView) findViewById(R.id.title_right_label);
        right_text.setVisibility(View.VISIBLE);
        right_text.setText(text);
        right_text.setOnClickListener(onClickListener);
    }

    /**
     * The image is set as the background, and the click listener goes on layout_right rather than
     * on the image view.
     */
    protected void setRightButton(int resId, View.OnClickListener onClickListener) {
        ImageView right_image = (ImageView) findViewById(R.id.title_right);
        right_image.setVisibility(View.VISIBLE);
        right_image.setBackgroundResource(resId);
        findViewById(R.id.layout_right).setOnClickListener(onClickListener);
    }

    public void showToast(String str) {
        CustomToast.getInstance(this).ToastShow(this, str);
    }

    public void showProgress(String info) {
        // Any older dialog is cancelled first, so no earlier dialog is left open without a
        // reference.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new CustomProgressDialog(this, info);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}
