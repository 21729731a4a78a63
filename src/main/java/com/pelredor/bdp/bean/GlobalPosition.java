package com.pelredor.bdp.bean;

/**
 * The last stored location fix, latitude first.
 */
public class GlobalPosition {
	private String latitude;
	private String longitude;

	public GlobalPosition(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
