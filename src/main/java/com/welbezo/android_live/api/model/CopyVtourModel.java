/*
 * Answer to copying a work. body.data describes the copied template with its id, name, stage
 * title, weixinTitle and weixinNotes.
 */
package com.welbezo.android_live.api.model;

public class CopyVtourModel extends BaseModel {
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
	 * The template of the copied work.
	 */
	public class Data {
		/**
		 * Gson matches the JSON key "ID" exactly, letter case included.
		 */
		private int ID;
		private String name;
		private String stageTitle;
		private String weixinTitle;
		private String weixinNotes;

		public int getID() {
			return ID;
		}

		public String getName() {
			return name;
		}

		public String getStageTitle() {
			return stageTitle;
		}

		public String getWeixinTitle() {
			return weixinTitle;
		}

		public String getWeixinNotes() {
			return weixinNotes;
		}
	}
}
