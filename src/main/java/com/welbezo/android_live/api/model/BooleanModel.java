/*
 * Answer whose body.data is a single flag. An absent field reads as false.
 */
package com.welbezo.android_live.api.model;

public class BooleanModel extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public class Body {
		private boolean data;

		public boolean isData() {
			return data;
		}
	}
}
