package com.welbezo.android_live.api.model;

/**
 * The head every answer carries: code 200 is success, any other code an error with its message.
 * itemCount is the total number of items of a paged list.
 */
public class BaseModel {
	private Head head;

	public Head getHead() {
		return head;
	}

	public class Head {
		private int code;
		private String message;
		private int itemCount;

		public int getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		public int getItemCount() {
			return itemCount;
		}
	}
}
