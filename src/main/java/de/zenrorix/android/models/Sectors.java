/*
 * A single shared holder of the sector list used for filtering. setSectors rebuilds the list from
 * a "sectorList" JSON array. setCheckboxes applies a comma-separated id string to each sector's
 * checkbox, and getSelectedFilterIDs turns the checkboxes back into such a string. In both, an
 * empty string means every sector is selected. mInitialized becomes true once a non-empty list has
 * loaded, and resetSectors clears it.
 */
package de.zenrorix.android.models;

import android.content.Context;

import de.zenrorix.android.utils.Settings;
import es.galrobex.android.domain.entities.Sector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sectors {
	private static Sectors instance = null;
	private static Boolean mInitialized = false;
	private ArrayList<Sector> mSectorList;
	
	private Sectors() {
		mSectorList = new ArrayList<Sector>();
	}

	/**
	 * Created on the first call; every later call returns the same instance and the same list.
	 */
	public static Sectors getInstance() {
		if (instance == null) {
			instance = new Sectors();
		}
		return instance;
	}
	
	public ArrayList<Sector> getList() {
		return mSectorList;
	}
	
	public void setSectors(JSONObject object){
		mSectorList.clear();
		JSONArray array = null;
		try {
			// A missing key or a non-array value is caught, array stays null, and the method
			// returns with the list already cleared.
			array = new JSONArray(object.get("sectorList").toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (array == null) {
			return;
		}
		for(int i = 0; i < array.length(); i++) {
			// The try wraps each entry, so a sector missing id, iconUrl or name is skipped while
			// the others still load.
			try {
				JSONObject sector = array.getJSONObject(i);
				Sector tmpSector = new Sector(sector.getString("id"), sector.getString("iconUrl"), sector.getString("name"), true);
				mSectorList.add(tmpSector);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(mSectorList.size() > 0) { mInitialized = true;}
	}

	public void resetSectors(Context context){
		mInitialized = false;
		setAllFilterChecked(context);
	}
	
	public boolean isInitialized(){
		return mInitialized;
	}
	
	public void setAllFilterChecked(Context context){
		// The empty string stands for "all sectors", the same way setCheckboxes and
		// getSelectedFilterIDs read it.
		String selectedFilters = "";
		Settings.getInstance(context).setUserFilterSettings(context, selectedFilters);
	}
	public void setCheckboxes(String selectedFilters){
		String[] filter = selectedFilters.split(",");
		for(Sector sec:mSectorList){
			// With "" every sector is checked. With "3,7", a sector is checked when its id equals
			// 3 or 7, ignoring case, and unchecked otherwise. Mismatches set false until a match
			// sets true and breaks, so the final state is right.
			if(selectedFilters.length() == 0){
				sec.checkbox = true;
			} else {
				for(String filterId:filter){
					if(sec.id.equalsIgnoreCase(filterId)){
						sec.checkbox = true;
						break;
					} else {
						sec.checkbox = false;
					}
				}
			}
		}
	}
	public boolean areAllFilterChecked(){
		int count = 0;
		int checkCount = 0;
		for(Sector sec:mSectorList){
			count++;
			if(sec.checkbox) {checkCount++;}
		}
		// An empty list counts as all checked.
		return (count==checkCount)?true:false;
	}
	public String getSelectedFilterIDs() {
		String result = "";
		int count = 0;
		int checkCount = 0;
		for(Sector sec:mSectorList){
			count++;
			if(sec.checkbox) {
				checkCount++;
				result += sec.id+",";
			}
		}
		// When all sectors are checked, the result collapses to "". Otherwise it keeps a trailing
		// comma, e.g. "3,7,".
		result =(count==checkCount)?"":result;
		return result;
	}
	/**
	 * Unlike getSelectedFilterIDs, this lists the checked ids even when every sector is checked.
	 */
	public String getSelectedFilterCopy() {
		String result = "";
		for(Sector sec:mSectorList){
			if(sec.checkbox) result += sec.id+",";
		}
		return result;
	}

	
}
