/*
 * Shows the coustom_image_layout content in a DialogStyle dialog; the only wired view is
 * dismissText, which closes the dialog.
 */
package com.welbezo.android_live.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbezo.android_live.R;

/**
 * 加载图片对话框
 * 
 * 
 */
public class CustomImageDialog extends Dialog {

	/**
	 * Kept from the constructor because onCreate needs it to get the layout inflater.
	 */
	private Context context;
	private TextView dismissText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.coustom_image_layout, null);
		dismissText = (TextView) v.findViewById(R.id.dismissText);
		dismissText.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		setContentView(v);
	}
	public CustomImageDialog(Context context) {
		super(context, R.style.DialogStyle);
		this.context=context;
	}
}
