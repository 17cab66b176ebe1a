/*
 * Gson-mapped user update built by chaining setters, each of which stores its value and returns
 * the same instance.
 */
package es.galrobex.android.jsonmodel;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class UserUpdate implements Serializable
{
	@SerializedName("adid")
	private String mAdid;

	@SerializedName("deviceToken")
	private String mDeviceToken;

	/**
	 * Boxed types keep lat, lng and optin null until set, so an unset value stays distinct from
	 * zero or false; the setters take primitives and box them.
	 */
	@SerializedName("lng")
	private Long mLongitude;

	@SerializedName("lat")
	private Long mLatitude;

	@SerializedName("optin")
	private Boolean mEnableToReceivePush;

	@SerializedName("version")
	private String mVersion;

	public UserUpdate() {}

	public UserUpdate setDeviceToken(String deviceToken) {
		mDeviceToken = deviceToken;
		return this;
	}

	public UserUpdate setAdid(String adid) {
		mAdid = adid;
		return this;
	}

	public UserUpdate setVersion(String version) {
		mVersion = version;
		return this;
	}

	public UserUpdate setLatitude(long latitude) {
		mLatitude = latitude;
		return this;
	}

	public UserUpdate setLongitude(long longitude) {
		mLongitude = longitude;
		return this;
	}

	public UserUpdate setEnableToReceivePush(boolean enable) {
		mEnableToReceivePush = Boolean.valueOf(enable);
		return this;
	}

	/**
	 * Multi-line dump of all six fields; any field not yet set prints as "null".
	 */
	public String toString()
	{
		return "Device token: " + mDeviceToken + 
				"\nAdid: " + mAdid + 
				"\nVersion: " + mVersion + 
				"\nLatitude: " + mLatitude + 
				"\nLongitude: " + mLongitude + 
				"\nOptIn: " + mEnableToReceivePush;
	}
}
