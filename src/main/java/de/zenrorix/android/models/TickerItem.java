package de.zenrorix.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of one alert ticker and its brochure hits. Natural order is by expiry date string
 * ascending, then by name descending.
 */
public class TickerItem implements ITickerItem, Comparable<TickerItem>, Parcelable {

	private String mTickerId = "";
	private String mName = "";
	private String mType = "";
	private String mLocation = "Madrid"; // fallback city
	private double mLat = 0;
	private double mLng = 0;
	private String mZip;
	/**
	 * Both counts start at 1, so an item that was never filled in reports isRead() as false.
	 */
	private int mCount = 1;
	private int mCountUnread = 1;
	private String mExpireDate = "";
	private Boolean mMarkedToDelete = false;
	private String mDeactivateUrl = "";
	private String mRetailerLogoUrl = "";
	private String mHighlighting = "";
	private ArrayList<TickerItemResult> resultItems;

	public static final Parcelable.Creator<TickerItem> CREATOR = new Parcelable.Creator<TickerItem>() {
		public TickerItem createFromParcel(Parcel in) {
			return new TickerItem(in);
		}

		public TickerItem[] newArray(int size) {
			return new TickerItem[size];
		}
	};

	public TickerItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTickerId);
		dest.writeString(mName);
		dest.writeString(mLocation);
		dest.writeDouble(mLat);
		dest.writeDouble(mLng);
		dest.writeString(mZip);
		dest.writeInt(mCount);
		dest.writeInt(mCountUnread);
		dest.writeString(mExpireDate);
		dest.writeString(mDeactivateUrl);
		dest.writeString(mRetailerLogoUrl);
		dest.writeString(mHighlighting);
		// writeValue keeps a null Boolean, which writeInt could not.
		dest.writeValue(mMarkedToDelete);
		dest.writeInt(mObjectId);
		dest.writeTypedList(resultItems);
	}

	private TickerItem(Parcel src) {
		setTickerId(src.readString());
		setName(src.readString());
		setLocation(src.readString());
		setLat(src.readDouble());
		setLng(src.readDouble());
		setZip(src.readString());
		setCount(src.readInt());
		setCountUnread(src.readInt());
		setExpireDate(src.readString());
		setDeactivateUrl(src.readString());
		setRetailerLogoUrl(src.readString());
		setHighlighting(src.readString());
		setMarkedToDelete((Boolean) src.readValue(Boolean.class.getClassLoader()));
		setObjectId(src.readInt());
		// The list is created here because readTypedList fills an existing list. setResultItems
		// below stores this same list.
		resultItems = new ArrayList<TickerItemResult>();
		src.readTypedList(resultItems, TickerItemResult.CREATOR);
		setResultItems(resultItems);

	}

	private int mObjectId = 0;

	public void setObjectId(int objectId) {
		mObjectId = objectId;
	}

	public int getObjectId() {
		return mObjectId;
	}

	public boolean isRead() {
		// Read only when the unread count is exactly zero.
		return mCountUnread == 0;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setCount(int count) {
		mCount = count;
	}

	public int getCount() {
		return mCount;
	}

	public void setExpireDate(String expire_date) {
		mExpireDate = expire_date;
	}

	public String getExpireDate() {
		return mExpireDate;
	}

	public void setMarkedToDelete(Boolean markedToDelete) {
		mMarkedToDelete = markedToDelete;
	}

	public Boolean getMarkedToDelete() {
		return mMarkedToDelete;
	}

	public void setCountUnread(int countUnread) {
		mCountUnread = countUnread;
	}

	public int getCountUnread() {
		return mCountUnread;
	}

	/**
	 * Creates the list on first use. Normalises null status, date and highlighting to "" and a
	 * negative page to 0.
	 */
	public void addResultItem(long id, String status, int page, String date, String highlighting) {

		if (getResultItems() == null) {
			setResultItems(new ArrayList<TickerItemResult>());
		}

		TickerItemResult r = new TickerItemResult();
		r.id = id;
		r.status = status == null ? "" : status;
		r.mPage = page < 0 ? 0 : page;
		r.date = date == null ? "" : date;
		// The text "null" is also treated as empty, so a JSON null coming through getString never
		// shows up as that word.
		r.highlighting = highlighting == null || highlighting.equals("null") ? "" : highlighting;

		getResultItems().add(r);
	}

	public void setDeactivateUrl(String removeUrl) {
		mDeactivateUrl = removeUrl;
	}

	public String getDeactivateUrl() {
		return mDeactivateUrl;
	}

	public void setRetailerLogoUrl(String logoUrl) {
		mRetailerLogoUrl = logoUrl;
	}

	public String getRetailerLogoUrl() {
		return mRetailerLogoUrl;
	}

	public void setTickerId(String tickerId) {
		this.mTickerId = tickerId;
	}

	public String getTickerId() {
		return mTickerId;
	}

	@Override
	public int compareTo(TickerItem other) {
		// Dates compare as strings, not as dates. For example "9" sorts after "10", so the order
		// holds only while all dates share one fixed-width format. A null date or name throws
		// NullPointerException.
		int res = this.getExpireDate().compareTo(other.getExpireDate());
		if (res == 0) {
			// same date: reverse order by name
			res = this.getName().compareTo(other.getName());
			// Any non-zero result is flipped to -1 or 1, which gives names in descending order.
			if (res <= -1) {
				res = 1;
			} else if (res >= 1) {
				res = -1;
			}
		}
		return res;
	}

	public void setZip(String zip) {
		mZip = zip;
	}

	public String getZip() {
		return mZip;
	}

	public void setResultItems(ArrayList<TickerItemResult> resultItems) {
		this.resultItems = resultItems;
	}

	public ArrayList<TickerItemResult> getResultItems() {
		return resultItems;
	}

	@Override
	public void fromJSON(JSONObject jsonObject) {
		try {
			int countBrochures = 0;
			String date = "";

			JSONArray resultItems = jsonObject.getJSONArray("resultItems");
			for (int m = 0; m < resultItems.length(); m++) {
				JSONObject obj = resultItems.getJSONObject(m);

				addResultItem(obj.optLong("id"), obj.optString("status"), obj.optInt("page"), obj.optString("date"),
						obj.optString("highlighting"));

				// Keeps the greatest date string, which is the latest date when the format sorts.
				if (obj.optString("date").compareTo(date) > 0) {
					date = obj.optString("date");
				}
				if (obj.optString("status").equals("UNREAD")) {
					countBrochures++;
				}
			}

			// "0" keeps the expiry date non-empty when there are no results or no dates.
			if (date.length() == 0) {
				date = "0";
			}
			setExpireDate(date);

			// Count is all results. Unread counts only a status of exactly "UNREAD", and the match
			// is case-sensitive.
			setCount(resultItems.length());
			setCountUnread(countBrochures);
			// optDouble yields NaN, not 0, when the key is missing.
			setLat(jsonObject.optDouble("lat"));
			setLng(jsonObject.optDouble("lng"));
			setZip(jsonObject.optString("zip"));
			setLocation(jsonObject.optString("locality"));
			setName(jsonObject.optString("subject"));
			setType(jsonObject.optString("type"));
			setDeactivateUrl(jsonObject.optString("deactivationLink"));
			setRetailerLogoUrl(jsonObject.optString("retailerLargeLogoUrl"));
			setTickerId(jsonObject.optString("id"));
			setObjectId(jsonObject.optInt("objectId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setLat(double lat) {
		mLat = lat;
	}

	public double getLat() {
		return mLat;
	}

	public void setLng(double lng) {
		mLng = lng;
	}

	public double getLng() {
		return mLng;
	}

	public void setHighlighting(String highlighting) {
		this.mHighlighting = highlighting;
	}

	public String getHighlighting() {
		return mHighlighting;
	}
}
