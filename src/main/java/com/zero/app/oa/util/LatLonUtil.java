package com.zero.app.oa.util;

public class LatLonUtil {

	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * A fix is valid when it lies on the globe and is not 0,0 or the locator's 4.9E-324 "no fix".
	 */
	public static boolean isLocationValid(double lat, double lng) {
		return Math.abs(lat) <= 90 && Math.abs(lng) <= 180
				&& !(lat == 0 && lng == 0)
				&& lat != Double.MIN_VALUE && lng != Double.MIN_VALUE;
	}

	/**
	 * Great-circle distance in metres between two points, each given longitude first.
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
