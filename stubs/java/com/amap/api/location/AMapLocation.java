package com.amap.api.location;

import android.location.Location;

/** Stand-in for the AMap location SDK's fix: a location with its city code and address parts. */
public class AMapLocation extends Location {
	private final String mCityCode;
	private final String mCity;
	private final String mDistrict;
	private final String mStreet;

	public AMapLocation(String provider, String cityCode, String city, String district, String street) {
		super(provider);
		mCityCode = cityCode;
		mCity = city;
		mDistrict = district;
		mStreet = street;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getStreet() {
		return mStreet;
	}

	/**
	 * Joins city, district, street, nulls as empty; the SDK returns its service's address.
	 */
	public String getAddress() {
		return (mCity == null ? "" : mCity) + (mDistrict == null ? "" : mDistrict) + (mStreet == null ? "" : mStreet);
	}
}
