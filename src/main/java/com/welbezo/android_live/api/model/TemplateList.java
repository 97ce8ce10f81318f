/*
 * Answer listing templates. Each TemplateItem has the same id, name and title fields as
 * CopyVtourModel.Data plus its garden and city, and body.data is null when the JSON has none.
 */
package com.welbezo.android_live.api.model;

import java.util.List;

public class TemplateList extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public class Body {
		private List<TemplateItem> data;

		public List<TemplateItem> getData() {
			return data;
		}

		/**
		 * ID is the template's own id, gardenId the id of the garden it was made for.
		 */
		public class TemplateItem {
			private int ID;
			private String name;
			private String stageTitle;
			private String weixinTitle;
			private String weixinNotes;
			/**
			 * An int, so a template with no garden in the JSON reads as gardenId 0.
			 */
			private int gardenId;
			private String gardenName;
			private String cityName;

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

			public int getGardenId() {
				return gardenId;
			}

			public String getGardenName() {
				return gardenName;
			}

			public String getCityName() {
				return cityName;
			}
		}
	}
}
