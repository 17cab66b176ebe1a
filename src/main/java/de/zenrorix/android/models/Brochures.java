package de.zenrorix.android.models;

import android.content.Context;
import android.util.SparseArray;

import de.zenrorix.android.adapter.SimpleBrochuresGridAdapter;
import de.zenrorix.android.helper.BrochureHelper;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.utils.Settings;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a list of Brochures. Provides methods to retrieve each information.
 */
public class Brochures extends SparseArray<Brochure> implements
        SimpleBrochuresGridAdapter.GridData {

    /**
     * The array key used by the two-argument URL constructor.
     */
    public static final String BROCHURES = "brochures";
    public static final String MALL_BROCHURES = "list";

    static final String TAG = Brochures.class.getSimpleName();

    private static final int TYPE_BROCHURE = 0;
    private static final int TYPE_HEADER = 1;

    public static Brochures sLastBrochures;

	private String mDataLocation = null;

    /**
     * 1000 * 60 * 15 = 900,000 ms, which is fifteen minutes and fits in an int before widening.
     */
    public static final long MILLISECS_TILL_INVALID = 1000 * 60 * 15;

	private ArrayList<Type> mTypeList = new ArrayList<Type>();

    private long mTimeData = 0;
    private String mFilterParams;

    /**
     * Captures the request time, location parameters and filter settings once. Later checks such
     * as isSameLocation therefore compare against the state when the list was built.
     */
    public Brochures(Context context){
        mTimeData = Calendar.getInstance().getTimeInMillis();
        mDataLocation = LocationHelper.getLocationParams();
        mFilterParams = Settings.getInstance(context).getUserFilterSettings();
    }

	/**
	 * Creates a new Brochures object from a given JSON array.
	 * @param lightboxData the given brochures data
	 * @throws HttpException
	 * @throws JSONException
	 */
	public Brochures(Context context, JSONArray lightboxData) throws HttpException, JSONException {
        // Keys are the array indices 0..n-1. A bad entry throws JSONException directly, whereas
        // the URL constructors wrap it in HttpException.
        this(context);

            int numberOfBrochures = lightboxData.length();

            // Create a brochure DTO for each brochure stored in the JSON.
            for (int i = 0; i < numberOfBrochures; ++i) {
                put(i, BrochureHelper.getBrochureFromList(lightboxData.getJSONObject(i)));
            }
	}

    /**
     * Creates a new Brochures object reflecting all brochures currently online.
     *
     * @param urlSource the URL to be called
     * @throws HttpException
     */
    public Brochures(Context context, String urlSource) throws HttpException{
        this(context);
        getRemoteBrochures(urlSource, BROCHURES);

    }

    /**
     * Creates a new Brochures object reflecting all brochures currently online.
     *
     * @param urlSource the URL to be called
     * @param key json name of the wrapped array.
     * @throws HttpException
     */
    public Brochures(Context context, String urlSource, String key) throws HttpException{
        this(context);
        getRemoteBrochures(urlSource, key);

    }

    private void getRemoteBrochures(String urlSource, String key) throws HttpException {
        // Clearing first makes a reload replace the entries instead of appending. Keys become the
        // JSON indices 0..n-1.
        clear();

        // Parse server's answer.
        try {
            JSONObject jsonBrochures = WebHelper.getHttpJson(urlSource);
            JSONArray jsonBrochureList  = jsonBrochures.getJSONArray(key);

            int numberOfBrochures = jsonBrochureList.length();

            // Create a brochure DTO for each brochure stored in the JSON.
            for (int i = 0; i < numberOfBrochures; ++i) {
                Brochure brochure = BrochureHelper.getBrochureFromList(jsonBrochureList.getJSONObject(i));
                put(i, brochure);
            }
        } catch (JSONException e) {
            // JSON errors surface as HttpException, the only checked exception this path declares.
            throw new HttpException("There was a JSON parsing error", e);
        }

    }

	/** Returns the location parameters the user had when this list of brochures was requested */
	public String getDataLocation(){
	    return mDataLocation;
	}

	public String getFilterParams(){
		return mFilterParams;
	}

    /** Returns the last time this list of brochures was requested */
    public long getTimeData(){
        return mTimeData;
    }

    public boolean isSameLocation() {
        // Compares the location captured at construction with the current parameters.
        // mDataLocation must be non-null.
        return mDataLocation.contentEquals(LocationHelper.getLocationParams());
    }

    public void addBrochure(Brochure brochure){
        // The key is the current size, so keys stay dense from 0 only while nothing is removed.
        int position = size();
        put(position, brochure);
        mTypeList.add(new Type(position));
    }

    public void addHeader(String header){
        // Headers go only into the type list and not into the SparseArray, so getCount excludes
        // them.
        mTypeList.add(new Type(header));
    }

	public ArrayList<Type> getTypeList() {
		return mTypeList;
	}

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean containsKey(int i) {
        // indexOfKey returns a negative value for absent keys.
        return indexOfKey(i) > -1;
    }

	@Override
	public int getCount() {
		return size();
	}

    @Override
    public String getRetailerName(int position) {
        // The adapter getters assume position is an existing key. Otherwise get returns null and
        // the call throws.
        return get(position).getRetailerName();
    }

    @Override
    public int getRetailerId(int position) {
        return get(position).getRetailerId();
    }

    @Override
    public String getCity(int position) {
        return get(position).getCity();
    }

    @Override
    public String getLat(int position) {
        return get(position).getLat();
    }

    @Override
    public String getLng(int position) {
        return get(position).getLng();
    }

    @Override
    public String getPreviewImage(int position) {
        return get(position).getBrochurePreviewImage();
    }

    @Override
    public String getValidity(Context context, int position) {
        return get(position).getValidityText(context.getResources());
    }

    @Override
    public String getDistance(int position) {
        return get(position).getPrettyDistance();
    }

    @Override
    public int getBrochureId(int position) {
        return get(position).getId();
    }

    @Override
    public float getPreviewImageRatio(int position) {
        return get(position).getBrochurePreviewImageRatio();
    }

    /**
     * Row descriptor for a mixed list. Headers carry list position -1 and a name; brochure rows
     * carry a position and no name.
     */
    public class Type{

        private int mTypeId;
        private int mListPosition;
        private String mName;

        public Type(String name){
            this(TYPE_HEADER, -1, name);
        }

        public Type(int brochurePosition){
            this(TYPE_BROCHURE, brochurePosition, null);
        }

        public Type(int typeId, int brochurePosition, String name){
            mTypeId = typeId;
            mListPosition = brochurePosition;
            mName = name;
        }

        public void setTypeId(int id){
            mTypeId = id;
        }
        public int getTypeId(){
            return mTypeId;
        }

        public void setListPosition(int listPos){
            mListPosition = listPos;
        }
        public int getListPosition(){
            return mListPosition;
        }

        public String getName(){
            return mName;
        }
    }

}
