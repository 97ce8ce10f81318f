/*
 * Presents an update prompt whose text appears as a single list row, with a dismiss link and an
 * update button. Neither button closes the dialog itself: both clicks and the back key are passed
 * to a DialogClicklistener, which decides whether to dismiss. The listener is called without a
 * null check, so it must be supplied.
 */
package com.welbezo.android_live.wight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbezo.android_live.R;

/**
 * 自定义更新对话框
 * 
 * 
 */
public class CustomUpdateDialog extends Dialog {
	private Context context;
	private TextView dismissText, updateClickText;
	private DialogClicklistener listener;
	private ListView contentList;
	private String content;
	private int isMust;

	public CustomUpdateDialog(Context c, String content, int isMust,
			DialogClicklistener listener) {
		super(c, R.style.DialogStyle);
		this.context = c;
		this.listener = listener;
		this.content = content;
		this.isMust = isMust;
		
	}

	// 更新内容适配器
	BaseAdapter adapter = new BaseAdapter() {

		// There is always exactly one row (getCount returns 1), and it shows the whole content
		// string; the row is inflated fresh on each call.
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = LayoutInflater.from(context).inflate(
					R.layout.adapter_update_content, null);
			TextView tView = (TextView) item.findViewById(R.id.contentText);
			// content is read when the row is drawn, by which point the constructor has set it,
			// even though this field initializer runs before the constructor body.
			tView.setText(content);
			return item;
		}

		public long getItemId(int position) {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public int getCount() {
			return 1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_update_layout, null);
		dismissText = (TextView) v.findViewById(R.id.dismissText);
		// setFlags replaces every paint flag with underline alone, which clears anti-aliasing; the
		// next line turns it back on.
		dismissText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 加下划线
		dismissText.getPaint().setAntiAlias(true); // 抗锯齿
		dismissText.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.dismissClick();
			}
		});
		updateClickText = (TextView) v.findViewById(R.id.updateClickText);
		updateClickText
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View view) {
						listener.updateClick();
					}
				});
		contentList = (ListView) v.findViewById(R.id.contentList);

		contentList.setAdapter(adapter);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// The first ACTION_DOWN of a back press (repeat count 0) goes to the listener and is
		// consumed; the dialog stays open unless the listener dismisses it.
		this.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean r = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					listener.doModalKeyClick();
					r = true;
				}
				return r;
			}
		});
		setContentView(v);
	}

	public interface DialogClicklistener {
		void dismissClick();

		void updateClick();
		void doModalKeyClick();
	}
}
