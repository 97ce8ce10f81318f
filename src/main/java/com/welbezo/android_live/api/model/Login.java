/*
 * Login answer whose body.data is parsed as a Custom.
 */
package com.welbezo.android_live.api.model;

public class Login extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public class Body {
		private Custom data;

		public Custom getData() {
			return data;
		}
	}
}
