/*
 * Builds a two-button confirmation dialog from dialog_layout. It fills the title, message and
 * button labels given to the constructor, and it wires the buttons and the back key to a
 * DialogClickListener. All views are set up in onCreate, so the constructor values and textGravity
 * must be in place before the dialog is first shown. DialogType hides parts of the layout, and
 * WindowType decides whether the user can cancel the dialog.
 */
package com.welbezo.android_live.wight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welbezo.android_live.R;

public class CustomDialog extends Dialog {
	private Context mContext;
	private String title;
	private String message;

	private DialogClickListener listener;
	private WindowType windowType;
	private DialogType dialogType;
	/**
	 * Read only in onCreate, so a change made after the dialog has been created has no effect.
	 */
	public int textGravity = Gravity.CENTER;
	private String leftText;
	private String rightText;

	public CustomDialog(Context context, String title, String message,
			String leftText, String rightText, DialogClickListener listener,
			DialogType dialogType, WindowType windowType) {
		super(context, R.style.DialogStyle);
		this.mContext = context;
		this.title = title;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;
		this.listener = listener;
		this.dialogType = dialogType;
		this.windowType = windowType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_layout, null);

		// A null or empty title leaves the layout's own title text in place.
		if (title != null && title.length() > 0) {
			TextView t = (TextView) v.findViewById(R.id.title_text_view);
			t.setText(title);
		}
		TextView tv_content = (TextView) v.findViewById(R.id.content_text_view);
		tv_content.setGravity(textGravity);
		// A null or empty message hides the content view entirely instead of leaving a blank area.
		if (message != null && message.length() > 0) {
			tv_content.setText(message);
		} else {
			tv_content.setVisibility(View.GONE);
		}
		TextView left = (TextView) v.findViewById(R.id.dialog_cancel);
		left.setText(leftText);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the listener sees it
				// already closed; the listener itself may be null.
				dismiss();
				if (listener != null) {
					listener.doPositiveClick();
				}
			}
		});
		TextView right = (TextView) v.findViewById(R.id.dialog_ok);
		right.setText(rightText);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.doNegativeClick();
				}
			}
		});
		// OneButton keeps only the dialog_ok view; NoMessage hides the content even when a message
		// was passed in.
		if (dialogType == DialogType.OneButton) {
			left.setVisibility(View.GONE);
		}
		if (dialogType == DialogType.NoMessage) {
			tv_content.setVisibility(View.GONE);
		}
		// Modal means the back key and outside touches cannot cancel the dialog. Only the first
		// ACTION_DOWN of a back press (repeat count 0) reaches doModalKeyClick, and that press is
		// consumed, so the dialog stays open unless the listener closes it.
		if(windowType == WindowType.Modal){
						this.setCancelable(false);
			this.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean r = false;
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN
							&& event.getRepeatCount() == 0) {
						if (listener != null) {
							listener.doModalKeyClick();
						}
						r = true;
					}
					return r;
				}
			});
			this.setCanceledOnTouchOutside(false);
		}
		setContentView(v);
	}

	/**
	 * 窗体类型
	 * 
	 */
	public enum WindowType {
		Normal(0), Modal(1);
		private final int value;

		private WindowType(int value) {
			this.value = value;
		}

		/**
		 * Turns a stored int back into a constant; any value other than 0 or 1, for example 5,
		 * yields Normal.
		 */
		public static WindowType valueOf(int value) {
			switch (value) {
			case 0:
				return Normal;
			case 1:
				return Modal;
			default:
				return Normal;
			}
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * 对话框类型
	 * 
	 */
	public enum DialogType {
		Normal(0), NoMessage(1), OneButton(2);
		private final int value;

		private DialogType(int value) {
			this.value = value;
		}

		/**
		 * Any value outside 0 to 2, for example -1, falls back to Normal.
		 */
		public static DialogType valueOf(int value) {
			switch (value) {
			case 0:
				return Normal;
			case 1:
				return NoMessage;
			case 2:
				return OneButton;
			default:
				return Normal;
			}
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Called from the click and key handlers set up in onCreate, so the calls arrive on the UI
	 * thread.
	 */
	public interface DialogClickListener {
		void doPositiveClick();

		void doNegativeClick();
		void doModalKeyClick();
	}

}
