/*
 * Keeps malls in a SparseArray keyed by insertion order, so the keys run 0, 1, 2 and so on. The
 * list is filled either from an existing list or from the "list" array of JSON fetched from a URL.
 * Each constructor records the creation time and the current location parameters. The grid-data
 * methods look up a mall by position and delegate to its getters.
 */
package de.zenrorix.android.models;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;

import de.zenrorix.android.adapter.MallsGridAdapter;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Malls extends SparseArray<Mall> implements MallsGridAdapter.GridMallData {

	private static final String TAG = Malls.class.getSimpleName();

    public static final String MALLS = "list";

	/**
	 * Fifteen minutes in milliseconds: 1000 * 60 * 15 = 900000.
	 */
	private static final long MILLISECS_TILL_INVALID = 1000 * 60 * 15;

    private String mDataLocation = null;

    private long mTimeData = 0;
    private LatLng mSouthWest;
    private LatLng mNorthEast;

    /**
     * Stores the creation time and location so that callers can later compare them with
     * getTimeData and getDataLocation.
     */
    public Malls(Context context){
        mTimeData = Calendar.getInstance().getTimeInMillis();
        mDataLocation = LocationHelper.getLocationParams();
    }

    public Malls(Context context, ArrayList<Mall> arrayList){
        this(context);

        for (Mall mall : arrayList){
            addMall(mall);
        }
    }

    /**
     * Uses the current size as the key, so with three malls stored the next one gets key 3. The
     * position-based getters rely on these contiguous keys, because get for an absent key returns
     * null.
     */
    public void addMall(Mall mall){
        put(size(), mall);
    }

    public Malls(Context context, String urlSource) throws HttpException, JSONException {
        this(context);
        getRemoteMalls(context, urlSource);
    }

    /**
     * Does not clear the list first, so a second call appends after the existing keys. A missing
     * "list" array throws JSONException. A malformed mall throws HttpException from the Mall
     * constructor, and malls added before it stay in the list.
     */
    public void getRemoteMalls(Context context, String urlSource) throws HttpException, JSONException {
        final JSONObject jsonObject = WebHelper.getHttpJson(urlSource);

        final JSONArray jsonArray = jsonObject.getJSONArray(MALLS);

        int numberOfMalls = jsonArray.length();
        for (int i = 0; i < numberOfMalls; ++i) {

            Mall mall = new Mall(context, jsonArray.getJSONObject(i));
            addMall(mall);
        }
    }

    /** Returns the location parameters the user had when this list of malls was requested */
    public String getDataLocation(){
        return mDataLocation;
    }

    /** Returns the last time this list of malls was requested */
    public long getTimeData(){
        return mTimeData;
    }


    public LatLng getSouthWest() {
        return mSouthWest;
    }

    public LatLng getNorthEast() {
        return mNorthEast;
    }


    @Override
    public int getCount() {
        return size();
    }

    @Override
    public int getMallId(int position) {
        return get(position).getId();
    }

    @Override
    public String getLocality(Context context, int position) {
        return get(position).getCity();
    }

    /**
     * Gives an empty string for a mall without a distance.
     */
    @Override
    public String getDistance(Context context, int position) {
        return get(position).getPrettyDistance(context);
    }

    @Override
    public String getCity(int position) {
        return get(position).getCity();
    }

    /**
     * The grid preview shows the mall's logo URL, not its main image.
     */
    @Override
    public String getPreviewImage(int position) {
        return get(position).getLogoUrl();
    }

    @Override
    public String getMallName(Context context, int position) {
        return get(position).getName();
    }
}
