/*
 * Plain bean for one row of the city select list. cityId stays 0 and the strings stay null until
 * set, and CitySelectAdapter compares groupName between neighbouring rows to place its headers.
 */
package com.welbezo.android_live.adapter;

/**
 * 城市列表的一行：分组名、城市id和城市名
 */
public class UICityModel {
    private String groupName;
    private int cityId;
    private String cityName;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
