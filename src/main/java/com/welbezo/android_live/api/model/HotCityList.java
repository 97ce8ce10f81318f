/*
 * Answer listing hot cities as plain id and name pairs, without the groups and map data of
 * CityList.
 */
package com.welbezo.android_live.api.model;

import java.util.List;

public class HotCityList extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public class Body {
		private List<CityItem> data;

		public List<CityItem> getData() {
			return data;
		}

		public class CityItem {
			private int id;
			private String name;

			public int getId() {
				return id;
			}

			public String getName() {
				return name;
			}
		}
	}
}
