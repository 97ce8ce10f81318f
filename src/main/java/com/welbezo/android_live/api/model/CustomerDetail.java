/*
 * Answer for one customer, whose body.data is a single CustomerModel.customer.
 */
package com.welbezo.android_live.api.model;

public class CustomerDetail extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public class Body {
		private CustomerModel.customer data;

		public CustomerModel.customer getData() {
			return data;
		}
	}
}
