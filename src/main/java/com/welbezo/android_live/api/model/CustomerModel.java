/*
 * Answer listing a work's visitors. body.data is a list of customer records; CustomerDetail reuses
 * one record on its own, and MyAttentionAdapter shows them as rows.
 */
package com.welbezo.android_live.api.model;

import java.util.List;

public class CustomerModel extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public class Body {
		private List<customer> data;

		public List<customer> getData() {
			return data;
		}
	}

	/**
	 * One visitor of a work. The ids are text, as they travel on through string extras.
	 */
	public class customer {
		private String customUid;
		private String vtourId;
		private String avatarUrl;
		private String nickName;
		/**
		 * Gson fills this from the JSON key "isRegister", which is the field name and not the
		 * getter's.
		 */
		private boolean isRegister;
		private String lastLoginTime;
		private boolean isShare;
		private String mobile;
		private String templateName;
		private boolean isFocused;

		public String getCustomUid() {
			return customUid;
		}

		public String getVtourId() {
			return vtourId;
		}

		public String getAvatarUrl() {
			return avatarUrl;
		}

		public String getNickName() {
			return nickName;
		}

		public boolean isRegister() {
			return isRegister;
		}

		public String getLastLoginTime() {
			return lastLoginTime;
		}

		public boolean isShare() {
			return isShare;
		}

		public String getMobile() {
			return mobile;
		}

		public String getTemplateName() {
			return templateName;
		}

		public boolean isFocused() {
			return isFocused;
		}

		/**
		 * The only setter in the record, so its followed state can be changed in place after
		 * parsing.
		 */
		public void setIsFocused(boolean isFocused) {
			this.isFocused = isFocused;
		}
	}
}
