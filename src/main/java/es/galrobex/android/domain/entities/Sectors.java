/*
 * Holds one shared list of sectors, each with a checked flag, and turns the checked ones into
 * comma-joined id strings for filtering. setSectors rebuilds the list from the "sectorList" array
 * of a JSON object and marks every sector checked. setCheckboxes then applies a stored
 * comma-separated filter string to those flags, so it only has an effect after setSectors has
 * filled the list. The initialized flag is static and is set only when parsing yields at least one
 * sector. resetSectors clears that flag and writes an empty filter to the user settings through
 * ConfigurationUtil.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;

import es.galrobex.android.presentation.utils.ConfigurationUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToStringHelper;

public class Sectors {

	private static Sectors instance = null;
	/**
	 * Static, so it is shared across instances; setSectors sets it and resetSectors clears it.
	 */
	private static Boolean mInitialized = false;

	private ArrayList<Sector> mSectorList;

	public static Sectors getInstance() {
		if (instance == null) {
			instance = new Sectors();
		}

		return instance;
	}

	private Sectors() {
		mSectorList = new ArrayList<Sector>();
	}

	/**
	 * Counts all sectors and the checked ones and returns true when the counts match, so an empty
	 * list also gives true.
	 */
	public boolean areAllFilterChecked() {
		boolean allChecked = false;
		int counterTotal = 0;
		int counterSelected = 0;

		for (Sector sector : mSectorList) {
			counterTotal++;
			if (sector.checkbox == true) {
				counterSelected++;
			}
		}

		if (counterTotal == counterSelected) {
			allChecked = true;
		}

		return allChecked;
	}

	public ArrayList<Sector> getList() {
		return mSectorList;
	}

	/**
	 * Joins the ids of checked sectors in list order through ToStringHelper with a comma
	 * separator; unlike getSelectedFilterIDs it keeps the ids even when every sector is checked.
	 */
	public String getSelectedFilterCopy() {
		String selectedFilterCopy = "";

		for (Sector sector : mSectorList) {
			if (sector.checkbox == true) {
				selectedFilterCopy = ToStringHelper.joinWithSeparator(ToStringHelper.prepareSeparator(selectedFilterCopy), sector.id, ",");
			}
        }

        return selectedFilterCopy;
	}

	/**
	 * this method returns the selected filter ids
	 * if 'all filter' is selected, the method will return an empty string
	 *
	 * @return String filter by all sector ids
	 */
    public String getSelectedFilterIDs() {
		String selectedFilterIDs = "";
		int counterTotal = 0;
		int counterSelected = 0;

		for (Sector sector : mSectorList) {
			counterTotal++;
			if (sector.checkbox == true) {
				counterSelected++;
				selectedFilterIDs = ToStringHelper.joinWithSeparator(ToStringHelper.prepareSeparator(selectedFilterIDs), sector.id, ",");
			}
		}

		// With 3 of 3 sectors checked, or with no sectors at all, the result is "" rather than the
		// full id list.
		if (counterTotal == counterSelected) {
			return "";
		} else {
			return selectedFilterIDs;
		}
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public void resetSectors(Context context) {
		mInitialized = false;
		setAllFilterChecked(context);
	}

	public void setAllFilterChecked(Context context) {
		ConfigurationUtil.setUserFilterSettings(context, "");
	}

	public void setCheckboxes(String filterSettings) {
		String[] sectorIds = filterSettings.split(",");
		for (Sector sector : mSectorList) {
			// An empty filter checks every sector; splitting "" would still yield one entry, so
			// this branch is needed.
			if (filterSettings.length() == 0) {
				sector.checkbox = true;
			} else {
				// The flag is cleared after each id that does not match and set on the first
				// match, so it ends true only if some id equals this sector's id, ignoring case;
				// for ids "a,b" and sector "B" it goes false, then true.
				for (String sectorIXD : sectorIds) {
					if (sector.id.equalsIgnoreCase(sectorIXD)) {
						sector.checkbox = true;
						break;
					}
					sector.checkbox = false;
				}
			}
		}
	}

	public void setSectors(JSONObject allSections) {		
		
		// Cleared first, so if parsing fails the list stays empty rather than keeping old sectors.
		mSectorList.clear();
		
        JSONArray sectorsArray = null;
        try {
        	// A missing "sectorList" key throws a JSONException, which is caught here, leaves
        	// sectorsArray null and ends the method early.
        	sectorsArray = new JSONArray(allSections.get("sectorList").toString());
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

        if (sectorsArray == null) {
        	return;
        }

        for (int i = 0; i < sectorsArray.length(); i++) {
            // An entry that lacks "id", "iconUrl" or "name" is skipped on its own, and the
            // remaining entries are still added.
            try {
            	JSONObject sector = sectorsArray.getJSONObject(i);

				Sector item = new Sector(
						sector.getString("id"),
						sector.getString("iconUrl"),
						sector.getString("name"),
						true
				);

				mSectorList.add(item);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
        // An empty result does not set the flag, so isInitialized keeps whatever value it had
        // before.
        if (mSectorList.size() > 0) {
        	mInitialized = true;
        }
    }
}
