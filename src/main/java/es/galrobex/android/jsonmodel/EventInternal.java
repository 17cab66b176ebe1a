/*
 * Analytics event record that is filled through setters and mapped by Gson to snake_case keys such
 * as "device_type" and "os_version". Every value is a String, including the coordinates and the
 * token flag. Fields left unset stay null. The device type is fixed to "Android", and no setter
 * changes it. toString builds a multi-line dump for reading, separate from the JSON form.
 */
package es.galrobex.android.jsonmodel;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class EventInternal implements Serializable
{
	@SerializedName("category")     private String mCategory;
	@SerializedName("action") 	    private String mAction;
	@SerializedName("timestamp") 	private String mTimestamp;
	@SerializedName("udid") 	    private String mUdid;
	@SerializedName("language") 	private String mLanguage;
	/**
	 * The only field with a default; toString prints it under the "OS" label.
	 */
	@SerializedName("device_type") private String mDeviceType = "Android";
	@SerializedName("latitude") 	private String mLatitude;
	@SerializedName("longitude") 	private String mLongitude;
    @SerializedName("municipality") 	private String mMunicipality;
	@SerializedName("has_token")	 	private String mHasToken;
	@SerializedName("carrier") 	 	private String mCarrier;
	@SerializedName("app_version") 	 	private String mAppVersion;
	@SerializedName("network") 	 	private String mNetwork;
    @SerializedName("model") 	 	private String mModel;
	@SerializedName("os_version") 	private String mOsVersion;

	/**
	 * Five free-form slots with no fixed meaning in this class; each is set on its own and shown
	 * by toString only when non-null.
	 */
	@SerializedName("extra1")       private String mExtra1;
	@SerializedName("extra2")       private String mExtra2;
	@SerializedName("extra3")       private String mExtra3;
	@SerializedName("extra4")       private String mExtra4;
	@SerializedName("extra5")       private String mExtra5;
	
	public void setCategory(String category)
	{
		mCategory = category;
	}
	public void setAction(String action)
	{
		mAction = action;
	}
	
	public void setExtra1(String value)
	{
		mExtra1 = value;
	}
	
	public void setExtra2(String value)
	{
		mExtra2 = value;
	}

	public void setExtra3(String value)
	{
		mExtra3 = value;
	}

	public void setExtra4(String value)
	{
		mExtra4 = value;
	}

	public void setExtra5(String value)
	{
		mExtra5 = value;
	}
	
	public void setTimestamp(String dateTime)
	{
		mTimestamp = dateTime;
	}
	
	public void setUdid(String udid)
	{
		mUdid = udid;
	}
	
	public void setLanguage(String language)
	{
		mLanguage = language;
	}
	
	public void setLatitude(String latitude) {
		mLatitude = latitude;
	}

	public void setLongitude(String longitude) {
		mLongitude = longitude;
	}

    public void setMunicipality(String municipality) {
        mMunicipality = municipality;
    }

	public void setHasToken(String hasToken){
		mHasToken = hasToken;
	}

	public void setCarrier(String carrier) {
		mCarrier = carrier;
	}

	public void setAppVersion(String appVersion) {
		mAppVersion = appVersion;
	}

	public void setNetwork(String network) {
		mNetwork = network;
	}

    public void setModel(String model) {
        mModel = model;
    }

	public void setOsVersion(String version){
		mOsVersion = version;
	}

	/**
	 * Lists category and action first, then only the extras that are set, then the device and
	 * location fields; any of those later fields that is null prints as "null".
	 */
	public String toString()
	{
		// Example: with extras 1 and 3 set to "a" and "c", this becomes "Extra 1: a\nExtra 3: c\n"
		// and sits between the Action line and the Date line. With no extras it stays empty, and
		// Date follows Action directly.
		String data = "";

		if (mExtra1 != null)
			data += "Extra 1: " + mExtra1 + "\n";

		if (mExtra2 != null)
			data += "Extra 2: " + mExtra2 + "\n";

		if (mExtra3 != null)
			data += "Extra 3: " + mExtra3 + "\n";

		if (mExtra4 != null)
			data += "Extra 4: " + mExtra4 + "\n";

		if (mExtra5 != null)
			data += "Extra 5: " + mExtra5 + "\n";
		
		return "Internal event fields:" + 
				"\nCategory: " + mCategory +
				"\nAction: " + mAction + "\n" + 
				data +
				"Date: " + mTimestamp + 
				"\nUdid: " + mUdid + 
				"\nLanguage: " + mLanguage +
				"\nLatitude: " + mLatitude +
				"\nLongitude: " + mLongitude +
                "\nMunicipality: " + mMunicipality +
				"\nHas token: " + mHasToken +
				"\nCarrier: " + mCarrier +
				"\nApp version: " + mAppVersion +
				"\nNetwork: " + mNetwork +
                "\nModel: " + mModel +
				"\nOS: " + mDeviceType +
				"\nOS version: " + mOsVersion;

	}
}
