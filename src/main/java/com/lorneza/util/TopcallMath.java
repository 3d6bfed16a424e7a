/*
 * Computes the great-circle distance in metres between two latitude/longitude points with the
 * haversine formula, and turns a distance and a member count into a sort score.
 */
package com.lorneza.util;

public class TopcallMath {
	public static final double EARTH_RADIUS = 6378137;

	public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimal places, e.g. 1234.56789 becomes 1234.5679.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	public static int calcSortPoints(double dis, int members) {
		int ret = 60;
		if (dis <= 3000) {
			ret = 60;
		} else if (dis <= 6000) {
			ret = 50;
		} else if (dis <= 9000) {
			ret = 40;
		} else if (dis > 9000) {
			ret = 30;
		}
		if (members <= 5) {
			// For five or fewer members this subtracts 25 minus members, so 3 members at 4000 m
			// give 50 - 22 = 28.
			ret -= (20 - (members - 5));
		} else if (members <= 8) {
			ret += 0;
		} else if (members > 8) {
			ret += members;
		}
		return ret;
	}
}
