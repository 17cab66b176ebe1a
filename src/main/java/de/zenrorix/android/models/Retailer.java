/*
 * A retailer parsed from JSON with a required id and name, plus a checked flag for selection and a
 * flag recording whether the checked state was ever set.
 */
package de.zenrorix.android.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Retailer {
	public static final String RETAILER_ID = "id";
	public static final String RETAILER_NAME = "name";

	private boolean mHasChanged;
	private boolean mChecked;
	private int mId;
	private String mName;

	public Retailer(JSONObject data) throws JSONException {
		mId = data.getInt(RETAILER_ID);
		mName = data.getString(RETAILER_NAME);
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}
	
	public void setChecked(boolean checked) {
		// Set on every call, even when the value does not change, so hasChanged only tells whether
		// setChecked was ever called.
		mHasChanged = true;
		mChecked = checked;
	}
	
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public String toString() {
		return mName;
	}
	
	public boolean hasChanged() {
		return mHasChanged;
	}
}
