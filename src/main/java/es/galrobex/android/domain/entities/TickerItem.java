/*
 * Represents one ticker with its result entries, filled from JSON, passed between components as a
 * Parcelable, and sorted by expire date and then name. fromJSON adds one TickerItemResult per
 * entry of "resultItems". It also sets the total and unread counts and takes the latest result
 * date as the expire date before copying the top-level fields. writeToParcel and the private
 * Parcel constructor must handle the fields in the same order. The type and retailer id are not
 * parceled, so they fall back to their defaults after a round trip.
 */
package es.galrobex.android.domain.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TickerItem implements ITickerItem, Comparable<TickerItem>, Parcelable {

	private String mTickerId = "";
	private String mName = "";
	private String mType = "";
	private ArrayList<TickerItemResult> resultItems;
	/**
	 * Default location until setLocation or fromJSON replaces it.
	 */
	private String mLocation = "Madrid";
	private double mLat = 0;
	private double mLng = 0;
	private String mZip;
	/**
	 * Both counts start at 1, so a new item reports isRead false until fromJSON sets the real
	 * counts.
	 */
	private int mCount = 1;
	private int mCountUnread = 1;
	private String mExpireDate = "";
	private Boolean mMarkedToDelete = false;
	private String mDeactivateUrl = "";
	private String mRetailerLogoUrl = "";
	private String mHighlighting = "";
	private String mObjectId = "";
	private String mRetailerId = "";

	private String mSource = "";
	private String mExtraSource = "";

	public TickerItem() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes; adding a field requires the same change in
	 * both places, or every later value is read from the wrong slot.
	 */
	private TickerItem(Parcel parcel) {
		setTickerId(parcel.readString());
		setName(parcel.readString());
		setLocation(parcel.readString());
		setLat(parcel.readDouble());
		setLng(parcel.readDouble());
		setZip(parcel.readString());
		setCount(parcel.readInt());
		setCountUnread(parcel.readInt());
		setExpireDate(parcel.readString());
		setDeactivateUrl(parcel.readString());
		setRetailerLogoUrl(parcel.readString());
		setHighlighting(parcel.readString());
		setSource(parcel.readString());
		setExtraSource(parcel.readString());
		// readValue with the Boolean class loader matches writeValue, so a null flag survives the
		// round trip.
		setMarkedToDelete((Boolean) parcel.readValue(Boolean.class.getClassLoader()));
		setObjectId(parcel.readString());
		resultItems = new ArrayList<TickerItemResult>();
		parcel.readTypedList(resultItems, TickerItemResult.CREATOR);
		setResultItems(resultItems);
	}

	/**
	 * Creates the result list on first use and normalizes input: a null status or date becomes "",
	 * a negative page becomes 0 (page -3 gives 0), and a null highlighting or the literal text
	 * "null" becomes "".
	 */
	public void addResultItem(String objectId, String status, int page, String date, String highlighting) {
		if (getResultItems() == null) {
			setResultItems(new ArrayList<TickerItemResult>());
		}

		TickerItemResult tItem = new TickerItemResult();
		tItem.id = objectId;
		tItem.status = status == null ? "" : status;
		tItem.mPage = page < 0 ? 0 : page;
		tItem.date = date == null ? "" : date;
		tItem.highlighting = highlighting == null || highlighting.equals("null") ? "" : highlighting;
		getResultItems().add(tItem);
	}

	@Override
	public void fromJSON(JSONObject json) {
		// A missing "resultItems" key throws before anything is changed. A failure part way
		// through keeps the results added so far but skips the counts and top-level fields.
		// Results are appended, so calling this twice duplicates them.
		try {
			JSONArray arrResults = json.getJSONArray("resultItems");
			String latestExpired = "";
			int unreadItems = 0;
			// Dates are compared as plain strings, so the latest is found only when the format
			// sorts lexically, e.g. zero-padded year-month-day. A missing "date" or "highlighting"
			// becomes "".
			for (int i = 0; i < arrResults.length(); i++) {
				JSONObject tmpJson = arrResults.getJSONObject(i);
				// optInt yields 0 for a missing "page".
				addResultItem(tmpJson.optString("id"),
						tmpJson.optString("status"),
						tmpJson.optInt("page"),
						tmpJson.optString("date"),
						tmpJson.optString("highlighting"));

				// get latest Expired
				if (tmpJson.optString("date").compareTo(latestExpired) > 0) {
					latestExpired = tmpJson.optString("date");
				}

				if (tmpJson.optString("status").equals("UNREAD")) {
					unreadItems++;
				}
			}
			// set expire date : latest result Date
			setExpireDate(latestExpired.length() == 0 ? "0" : latestExpired);
			setCount(arrResults.length());
			setCountUnread(unreadItems);
			// optDouble without a default yields NaN when "lat" or "lng" is absent.
			setLat(json.optDouble("lat"));
			setLng(json.optDouble("lng"));
			setZip(json.optString("zip"));
			setLocation(json.optString("locality"));
			setName(json.optString("subject"));
			setType(json.optString("type"));
			setDeactivateUrl(json.optString("deactivationLink"));
			setRetailerLogoUrl(json.optString("retailerLargeLogoUrl"));
			setTickerId(json.optString("id"));
			setObjectId(json.optString("objectId"));
			// The retailer id comes from the "value" key.
			setRetailerId(json.optString("value"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Getter / Setter
	//////////////////////////////////////////////////////////////////////////////

	public int getCount() {
		return mCount;
	}

	public int getCountUnread() {
		return mCountUnread;
	}

	public String getDeactivateUrl() {
		return mDeactivateUrl;
	}

	public String getExpireDate() {
		return mExpireDate;
	}

	public String getExtraSource() {
		return mExtraSource;
	}

	/**
	 * Returns the ticker id under another name.
	 */
	public String getFavouriteId() {
		return mTickerId;
	}

	public double getLat() {
		return mLat;
	}

	public double getLng() {
		return mLng;
	}

	public String getLocation() {
		return mLocation;
	}

	public Boolean getMarkedToDelete() {
		return mMarkedToDelete;
	}

	public String getName() {
		return mName;
	}

	public String getObjectId() {
		return mObjectId;
	}

	public ArrayList<TickerItemResult> getResultItems() {
		return resultItems;
	}

	public String getRetailerId() {
		return mRetailerId;
	}

	public String getRetailerLogoUrl() {
		return mRetailerLogoUrl;
	}

	public String getSource() {
		return mSource;
	}

	public String getType() {
		return mType;
	}

	public String getZip() {
		return mZip;
	}

	/**
	 * True only when no result has the status "UNREAD".
	 */
	public boolean isRead() {
		return this.mCountUnread == 0;
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void setCountUnread(int countUnread) {
		mCountUnread = countUnread;
	}

	public void setDeactivateUrl(String deactivateUrl) {
		mDeactivateUrl = deactivateUrl;
	}

	public void setExpireDate(String expireDate) {
		mExpireDate = expireDate;
	}

	public void setExtraSource(String extraSource) {
		mExtraSource = extraSource;
	}

	public void setHighlighting(String highlighting) {
		mHighlighting = highlighting;
	}

	public void setLat(double lat) {
		mLat = lat;
	}

	public void setLng(double lng) {
		mLng = lng;
	}

	public void setLocation(String location) {
		mLocation = location;
	}

	public void setMarkedToDelete(Boolean markedToDelete) {
		mMarkedToDelete = markedToDelete;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setObjectId(String objectId) {
		this.mObjectId = objectId;
	}

	public void setResultItems(ArrayList<TickerItemResult> resultItems) {
		this.resultItems = resultItems;
	}

	public void setRetailerId(String retailerId) {
		mRetailerId = retailerId;
	}

	public void setRetailerLogoUrl(String retailerLogoUrl) {
		this.mRetailerLogoUrl = retailerLogoUrl;
	}

	public void setSource(String source) {
		mSource = source;
	}

	public void setTickerId(String tickerId) {
		mTickerId = tickerId;
	}

	public void setType(String type) {
		mType = type;
	}

	public void setZip(String zip) {
		mZip = zip;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Parcelable
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order mirrors the Parcel constructor; mType and mRetailerId are not written.
		out.writeString(mTickerId);
		out.writeString(mName);
		out.writeString(mLocation);
		out.writeDouble(mLat);
		out.writeDouble(mLng);
		out.writeString(mZip);
		out.writeInt(mCount);
		out.writeInt(mCountUnread);
		out.writeString(mExpireDate);
		out.writeString(mDeactivateUrl);
		out.writeString(mRetailerLogoUrl);
		out.writeString(mHighlighting);
		out.writeString(mSource);
		out.writeString(mExtraSource);
		out.writeValue(mMarkedToDelete);
		out.writeString(mObjectId);
		out.writeTypedList(resultItems);
	}

	public static final Parcelable.Creator<TickerItem> CREATOR =
			new Parcelable.Creator<TickerItem>() {
				@Override
				public TickerItem createFromParcel(Parcel in) {
					return new TickerItem(in);
				}

				@Override
				public TickerItem[] newArray(int size) {
					return new TickerItem[size];
				}
			};

	@Override
	public int compareTo(TickerItem anotherItem) {

		// Ascending by expire-date string. On equal dates the name comparison is flipped to a
		// fixed plus or minus 1, so names sort in reverse: with the same date, "A" versus "B"
		// gives -1, which becomes 1, and "A" is placed after "B".
		int compareTo = getExpireDate().compareTo(anotherItem.getExpireDate());
		if (compareTo == 0) {
			compareTo = getName().compareTo(anotherItem.getName());
			if (compareTo <= -1) {
				compareTo = 1;
			} else if (compareTo >= 1) {
				compareTo = -1;
			}
		}

		return compareTo;
	}
}
