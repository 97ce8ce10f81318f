/*
 * Rights answer. body.data carries a text code of its own, separate from the head's numeric
 * success code.
 */
package com.welbezo.android_live.api.model;

public class PurviewModel extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public class Body {
		private Data data;

		public Data getData() {
			return data;
		}
	}

	public class Data {
		private String code;

		public String getCode() {
			return code;
		}
	}
}
