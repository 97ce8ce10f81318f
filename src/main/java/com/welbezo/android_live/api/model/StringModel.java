/*
 * Answer whose body.data is one string, null when absent.
 */
package com.welbezo.android_live.api.model;

public class StringModel extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public class Body {
		private String data;

		public String getData() {
			return data;
		}
	}
}
