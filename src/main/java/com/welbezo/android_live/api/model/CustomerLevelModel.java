/*
 * Response wrapper that nests four customer lists two levels deep: the model holds a Body, the
 * Body holds a Data, and the Data holds lists level0 through level3 of CustomerModel.customer.
 * Reaching a list takes getBody().getData().getLevelN(), and each link stays null until its setter
 * runs.
 */
package com.welbezo.android_live.api.model;

import java.util.List;

public class CustomerLevelModel extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public class Body {
		private Data data;

		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}
	}

	/**
	 * Data is an inner class of the model, not of Body, so it needs an enclosing
	 * CustomerLevelModel instance.
	 */
	public class Data {
		private List<CustomerModel.customer> level0;
		private List<CustomerModel.customer> level1;
		private List<CustomerModel.customer> level2;
		private List<CustomerModel.customer> level3;
		public List<CustomerModel.customer> getLevel0() {
			return level0;
		}
		public void setLevel0(List<CustomerModel.customer> level0) {
			this.level0 = level0;
		}
		public List<CustomerModel.customer> getLevel1() {
			return level1;
		}
		public void setLevel1(List<CustomerModel.customer> level1) {
			this.level1 = level1;
		}
		public List<CustomerModel.customer> getLevel2() {
			return level2;
		}
		public void setLevel2(List<CustomerModel.customer> level2) {
			this.level2 = level2;
		}
		public List<CustomerModel.customer> getLevel3() {
			return level3;
		}
		public void setLevel3(List<CustomerModel.customer> level3) {
			this.level3 = level3;
		}

	}

}
