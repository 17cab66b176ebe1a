/*
 * Holds one alert result entry (id, status, page, date, highlighting and an attached Brochure)
 * that can travel through a Parcel and be sorted by its date text. parseAdditionalData fills the
 * page and brochure from a JSON object, and the id is then copied from that brochure. Only the
 * five plain fields are written to and read from the Parcel.
 */
package de.zenrorix.android.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.helper.LocationHelper;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class TickerItemResult implements Parcelable, Comparable<TickerItemResult> {
	static final String TAG = "TickerItemResult";
	public long id;
	public String status;
	public int mPage;
	public String date;
	public String highlighting;

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor exactly; reordering
	 * either side shifts values into the wrong fields.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(status);
		dest.writeInt(mPage);
		dest.writeString(date);
		dest.writeString(highlighting);
	}

	private TickerItemResult(Parcel src) {
		id = src.readLong();
		status = src.readString();
		mPage = src.readInt();
		date = src.readString();
		highlighting = src.readString();
	}

	public TickerItemResult() {
	}

	public void parseAdditionalData(JSONObject data) {
		// Page defaults to 1, and a top-level "page" wins over "brochure.pageNum":
		// {"brochure":{"pageNum":4}} gives 4, while {"page":2,"brochure":{"pageNum":4}} gives 2.
		mPage = 1;

		try {
			boolean hasPage = data.has("page");
			boolean hasBrochure = data.has("brochure");

			if (!hasPage && hasBrochure) {
				JSONObject brochureJSON = data.getJSONObject("brochure");

				boolean brochureHasPage = brochureJSON.has("pageNum");
				if (brochureHasPage) {
					mPage = brochureJSON.getInt("pageNum");
				}
			} else if (hasPage) {
				mPage = data.getInt("page");
			}
			// The page is assigned before this call, so if it throws, the new page stays set while
			// id and brochure keep their earlier values.
			mBrochure = BrochureHelper.getAlertBrochure(data);
			id = mBrochure.getId();

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static final Parcelable.Creator<TickerItemResult> CREATOR = new Parcelable.Creator<TickerItemResult>() {
		public TickerItemResult createFromParcel(Parcel in) {
			return new TickerItemResult(in);
		}

		public TickerItemResult[] newArray(int size) {
			return new TickerItemResult[size];
		}
	};

	public int getPageNr() {
		return mPage;
	}

	public String getPrettyDistance(Context context) {
		// A fixed distance of zero is formatted, so the text never depends on this item.
		double distance = 0;
		return LocationHelper.getPrettyDistance(distance, context);
	}

	public Brochure getBrochure() {
		return mBrochure;
	}

	public void setBrochure(Brochure brochure) {
		this.mBrochure = brochure;
	}

	private Brochure mBrochure;

	public boolean isUnread() {
		// Exact, case-sensitive match; status must be non-null.
		return status.equals("UNREAD");
	}

	@Override
	public int compareTo(TickerItemResult another) {
		// Orders by plain string comparison of the date texts, so dates sort correctly only if
		// their text sorts the same way; both dates must be non-null.
		return date.compareTo(another.date);
	}
}
