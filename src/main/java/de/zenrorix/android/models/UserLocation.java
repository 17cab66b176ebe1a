/*
 * Holds a map location as coordinates plus street, postal code and city, built from an Android
 * Address, from explicit values, or from the pipe-separated text that serialize() writes.
 * serialize() and the String constructor form a round trip with the fields in the fixed order
 * latitude, longitude, street, postal code, city. getAddressLine() and displayCoords() turn the
 * fields into display text, and isSameAs() compares coordinates only.
 */
package de.zenrorix.android.models;

import android.location.Address;

import java.util.Formatter;
import java.util.Locale;

public class UserLocation {
	
	static final String TAG = "UserLocation";
	
	/**
	 * Street and postal code start empty so the Address constructor can leave them unset;
	 * getAddressLine still checks for null because the other constructors and the setters can
	 * store null.
	 */
	String mStreet = "";
	String mPostalCode = "";
	String mCity = "";
	Double mLatitude;
	Double mLongitude;
	/**
	 * Accuracy in metres; 0 means there is nothing for displayAccuracy to show.
	 */
	float mAccuracy = 0;
	
	public UserLocation() {
		
	}
	
	public UserLocation(Address location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();	
		if(location.getThoroughfare() != null) {
			mStreet = location.getThoroughfare();
		}
		if(location.getPostalCode() != null) {
			mPostalCode = location.getPostalCode();
		}
		// Locality is copied even when null; getAddressLine then falls back to the coordinates.
		mCity = location.getLocality();
	}
	
	public UserLocation(Double lat, Double lng, String street, String postalCode, String city) {
		mLatitude = lat;
		mLongitude = lng;
		mStreet = street;
		mPostalCode = postalCode;
		mCity = city;
	}
	
	public UserLocation(String location) {
		if(location != null) {
			// Limit -1 keeps trailing empty fields, so "1.5|2.5|||" still yields five entries with
			// an empty city; "1.5|2.5|A|B|C" gives latitude 1.5, longitude 2.5, street A, postal
			// code B and city C.
			String[] loc = location.split("\\|", -1);
			mLatitude = Double.parseDouble(loc[0]);
			mLongitude = Double.parseDouble(loc[1]);
			mStreet = loc[2];
			mPostalCode = loc[3];
			mCity = loc[4];
		}
	}
	
	
	public void setLatitude(Double latitude) {
		mLatitude = latitude;
	}
	
	public Double getLatitude() {
		return mLatitude;
	}
	
	public void setLongitude(Double longitude) {
		mLongitude = longitude;
	}
	
	public Double getLongitude() {
		return mLongitude;
	}
	
	public void setAddressLine(String addressLine) {
		mStreet = addressLine;
	}
	
	public String getStreet() {
		return mStreet;
	}
	
	public void setPostalCode(String postalCode) {
		mPostalCode = postalCode;
	}
	
	public String getPostalCode() {
		return mPostalCode;
	}
	
	public void setCity(String addressLine) {
		mCity = addressLine;
	}
	
	public String setCity() {
		return mCity;
	}
	
	public void setAccuracy(float accuracy) {
		mAccuracy = accuracy;
	}
	
	public float getAccuracy() {
		return mAccuracy;
	}
	
	/**
	 * Without a city this returns the coordinates; otherwise it joins street, postal code and city
	 * and skips empty parts. For example, street "A", postal code "" and city "C" give "A, C".
	 */
	public String getAddressLine() {
		StringBuilder sb = new StringBuilder();
		
		if (mCity == null || mCity.length() == 0) {
		    sb.append(displayCoords());
		} else {
			if (mStreet != null && mStreet.length() != 0)
				    sb.append(mStreet).append(", ");
			if (mPostalCode != null && mPostalCode.length() != 0)
			    sb.append(mPostalCode).append(" ");
			sb.append(mCity);
		}
		return sb.toString();
	}
	
	public String displayString() {
		return getAddressLine();
	}

	/**
	 * Both values get five decimals in the default locale, so the decimal separator follows the
	 * device; 1.5 and 2.25 give "1.50000, 2.25000" in an English locale.
	 */
	public String displayCoords() {
		final StringBuilder sb = new StringBuilder();
		final Formatter formatter = new Formatter(sb, Locale.getDefault());
		formatter.format("%.5f", mLatitude);
		sb.append(", ");
		formatter.format("%.5f", mLongitude);
		formatter.close();
		return sb.toString();
	}

	/**
	 * Accuracy 12.5 gives "(±12.5m)".
	 */
	public String displayAccuracy() {
		if (this.mAccuracy == 0)
			return "";
		else
			return "(\u00b1" + this.mAccuracy + "m)";
	}
	
	/**
	 * Double concatenation is locale-independent, so 1.5 and 2.5 always give "lat=1.5&lng=2.5",
	 * unlike displayCoords.
	 */
	public String getUrlParams() {
		return "lat=" + mLatitude + "&lng=" + mLongitude;
	}
	
	
	/**
	 * The field order must match the String constructor; a null city is written as empty, while a
	 * null street or postal code is written as "null" by concatenation.
	 */
	public String serialize() {
		return mLatitude + "|" + mLongitude + "|" + mStreet + "|" + mPostalCode + "|" + (mCity == null ? "" : mCity);
	}
	
	/**
	 * True only when both coordinates match by Double.equals; address text and accuracy are
	 * ignored, and a null argument gives false.
	 */
	public boolean isSameAs(UserLocation location) {
		if(location != null) {
			if(mLatitude.equals(location.getLatitude()) && mLongitude.equals(location.getLongitude())) {
				return true;
			}
		}

		return false;
	}
	
	public String getCity() {
		return mCity;
	}
	
	
}
