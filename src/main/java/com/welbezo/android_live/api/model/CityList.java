/*
 * Answer listing cities by group. body.data holds the groups, each with its groupName and its City
 * list, in server order.
 */
package com.welbezo.android_live.api.model;

import java.util.List;

public class CityList extends BaseModel {
	private Body body;

	public Body getBody() {
		return body;
	}

	public class Body {
		private List<GroupItem> data;

		public List<GroupItem> getData() {
			return data;
		}

		public class GroupItem {
			private String groupName;
			private List<City> citys;

			public String getGroupName() {
				return groupName;
			}

			public List<City> getCitys() {
				return citys;
			}
		}
	}
}
