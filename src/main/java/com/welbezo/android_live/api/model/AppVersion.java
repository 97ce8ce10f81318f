/*
 * Gson target for the version answer. body.data holds the download URL, the required flag and the
 * notes, and any field absent from the JSON keeps 0 or null.
 */
package com.welbezo.android_live.api.model;

public class AppVersion extends BaseModel {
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

	/**
	 * doMust 1 means the update is required.
	 */
	public class Data {
		private String downloadUrl;
		private int doMust;
		private String notes;

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public int getDoMust() {
			return doMust;
		}

		public String getNotes() {
			return notes;
		}
	}
}
