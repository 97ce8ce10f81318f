package com.welbezo.android_live.api.model;

import java.io.Serializable;

public class UploadModel extends BaseModel {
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
	 * The stored panorama. It is passed on as a Serializable extra; being non-static it also
	 * refers to its UploadModel, which Gson leaves null.
	 */
	public class Data implements Serializable {
		private long id;
		private int gardenId;
		private String url;
		private String uploadtime;

		public long getId() {
			return id;
		}

		public int getGardenId() {
			return gardenId;
		}

		public String getUrl() {
			return url;
		}

		public String getUploadtime() {
			return uploadtime;
		}
	}
}
