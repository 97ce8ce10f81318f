/*
 * A city with an optional map position. The two-argument constructor leaves longitude, latitude
 * and mapLevel at 0.
 */
package com.welbezo.android_live.api.model;

public class City {
	private int id;
	private String name;
	private double longitude;
	private double latitude;
	private int mapLevel;

	public City(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public City(int id, String name, double longitude, double latitude, int mapLevel) {
		this.id = id;
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.mapLevel = mapLevel;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getMapLevel() {
		return mapLevel;
	}
}
