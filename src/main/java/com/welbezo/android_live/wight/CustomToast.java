/*
 * Shows short toasts with a custom supercardtoast view that carries the given text, reusing one
 * Toast object across calls through a lazily created shared instance.
 */
package com.welbezo.android_live.wight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welbezo.android_live.R;

/**
 * 自定义Toast
 * 
 * 
 */
@SuppressLint("ResourceAsColor")
public class CustomToast {
	private static CustomToast customToast;//单例
	private Toast toast;
	private Context context;//上下文
	/**
	 * Only the first call creates the instance and stores its context; every later call returns
	 * that same object.
	 */
	public static CustomToast getInstance(Context context) {
		if (customToast == null) {
			customToast = new CustomToast(context);
		}
		return customToast;
	}

	public CustomToast(Context context) {
		this.context = context;
	}
	public void ToastShow(Context context,String tvString) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh view is inflated on each call and set on the reused Toast, so a new message
		// replaces the previous content.
		View layout = inflater.inflate(R.layout.supercardtoast, null);
		TextView text = (TextView) layout.findViewById(R.id.message_textview);
		
		if (toast == null) {

			text.setText(tvString);
			
			toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);

		} else {

			text.setText(tvString);

			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
		}
		toast.show();
	}

	

}
