/*
 * Keeps brochures in a SparseArray keyed by position. It is built from a JSON array, fetched from
 * a URL or filled with addBrochure. Alongside the brochures it keeps a type list of brochure and
 * header rows, the creation time, and the location and filter parameters in force when it was
 * created. The GridData methods let a grid adapter read each brochure's fields by position, which
 * is the SparseArray key.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;
import android.util.SparseArray;

import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.presentation.adapter.SimpleBrochuresGridAdapter;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Brochures extends SparseArray<Brochure> implements SimpleBrochuresGridAdapter.GridData<Brochure> {
    public static final String TAG = "Brochures";

    public static final String BROCHURES = "brochures";
    public static final String MALL_BROCHURES = "list";

    /**
     * Equals 900,000 ms; nothing in this class reads it.
     */
    public static final long MILLISECS_TILL_INVALID = 15 * 60 * 1000; // 15 minutes = 15 * 60 * 1000ms

    private static final int TYPE_BROCHURE = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * Set once in the constructor from the system clock and never updated afterwards.
     */
    private long mTimeData = 0;
    /**
     * Snapshots taken at construction; later changes to the user's location or filter settings are
     * not reflected here.
     */
    private String mFilterParams, mDataLocation = null;
    /**
     * Filled only by addBrochure and addHeader. The constructors that load JSON put brochures into
     * the SparseArray but leave this list empty.
     */
    private ArrayList<Type> mTypeList = new ArrayList<Type>();

    public Brochures(Context context) {
        mTimeData = Calendar.getInstance().getTimeInMillis();
        mDataLocation = UserLocationUtil.getUserLocation(context).getUrlCoordinatesParams();
        mFilterParams = ConfigurationUtil.getUserFilterSettings(context);

    }

    /**
     * Stores element i under key i, so the keys run from 0 to n-1. A JSONException from a bad
     * element is thrown to the caller and the object is not created.
     */
    public Brochures(Context context, JSONArray brochureArray) throws HttpException,
            JSONException {
        this(context);
        int length = brochureArray.length();
        for (int i = 0; i < length; ++i) {
            JSONObject brochureObject = brochureArray.getJSONObject(i);
            Brochure b = BrochureHelper.getBrochureFromList(brochureObject);
            put(i, b);
        }
    }

    public Brochures(Context context, String brochuresUrl)
            throws HttpException {
        this(context);
        getRemoteBrochures(brochuresUrl, BROCHURES);
    }

    public Brochures(Context context, String brochuresUrl, String jsonObjName)
            throws HttpException {
        this(context);
        getRemoteBrochures(brochuresUrl, jsonObjName);
    }

    /**
     * Clears the array first, then stores brochure i of the named JSON array under key i. JSON
     * errors, including a missing array name, are rethrown as an HttpException with code 0.
     */
    private void getRemoteBrochures(String brochuresUrl, String jsonObjName)
            throws HttpException {
        clear();
        try {
            JSONArray brochuresArray = WebHelper.getHttpJson(brochuresUrl).getJSONArray(jsonObjName);
            int length = brochuresArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject brochureObject = brochuresArray.getJSONObject(i);
                Brochure b = BrochureHelper.getBrochureFromList(brochureObject);
                put(i, b);
            }
        } catch (JSONException e) {
            throw new HttpException(e, 0,
                    "There was a JSON parsing error");
        }
    }


    /**
     * size() is the next key only while the keys run 0 to n-1 without gaps. The Type records the
     * same key, so the first brochure is stored at key 0 and its Type records 0.
     */
    public void addBrochure(Brochure b) {
        int position = size();
        put(position, b);
        mTypeList.add(new Type(position));
    }

    /**
     * A header adds only a Type with list position -1 and no SparseArray entry, so brochure keys
     * stay contiguous. For addHeader("A"), addBrochure(b0), addBrochure(b1), the type list is
     * header A, brochure 0, brochure 1, and the keys are 0 and 1.
     */
    public void addHeader(String s) {
        mTypeList.add(new Type(s));
    }

    public long getTimeData() {
        return mTimeData;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean containsKey(int position) {
        // indexOfKey returns a negative value for an absent key, so this is true only when the key
        // is stored.
        return indexOfKey(position) <= -1 ? false : true;
    }

    public String getDataLocation() {
        return this.mDataLocation;
    }

    public String getFilterParams() {
        return this.mFilterParams;
    }

    /**
     * Reads keys 0 to size-1, so it returns every brochure in order only while the keys are
     * contiguous. With keys 0 and 2, for example, it returns the brochure at 0 and null, and the
     * brochure at key 2 is left out.
     */
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> brochuresList = new ArrayList<Object>();

        for (int i = 0; i < getCount(); i++) {
            brochuresList.add(get(i));
        }

        return brochuresList;
    }

    /**
     * Each element must be a Brochure or a ClassCastException is thrown, and a null list is
     * ignored. Going through addBrochure appends a brochure Type for each element.
     */
    public void addAll(ArrayList<Object> brochuresList) {
        if (brochuresList != null) {
            for (Object obj : brochuresList) {
                this.addBrochure((Brochure) obj);
            }
        }
    }

    /**
     * One row of the type list: a brochure row holds its SparseArray key, and a header row holds
     * -1 and its name. The class is non-static, so each Type is tied to its Brochures instance.
     */
    public class Type {
        private int mTypeId;
        private int mListPosition;
        private String mName;

        public Type(int brochureListPosition) {
            this(TYPE_BROCHURE, brochureListPosition, null);
        }

        public Type(String name) {
            this(TYPE_HEADER, -1, name);
        }

        public Type(int typeId, int brochureListPosition, String name) {
            this.mTypeId = typeId;
            this.mListPosition = brochureListPosition;
            this.mName = name;
        }

        public int getListPosition() {
            return mListPosition;
        }

        public String getName() {
            return mName;
        }

        public int getTypeId() {
            return mTypeId;
        }

        public void setListPosition(int position) {
            this.mListPosition = position;
        }

        public void setTypeId(int typeId) {
            this.mTypeId = typeId;
        }

    }

    public ArrayList<Type> getTypeList() {
        return mTypeList;
    }


    /********************************************************************************************************
     * Implement methods of interface GridData
     ********************************************************************************************************/
    @Override
    public int getCount() {
        return size();
    }


    @Override
    public Brochure getElement(final int i) {
        return get(i);
    }

    /**
     * Returns null for a missing position. getPreviewImageRatio returns 0 and getRetailerName
     * returns an empty string in that case, while the getters below that have no null check throw
     * NullPointerException.
     */
    @Override
    public String getPreviewImage(int position) {
        Brochure b = get(position);

        return b == null ? null : b.getBrochurePreviewImage();
    }

    @Override
    public float getPreviewImageRatio(final int position) {
        return get(position) == null ? 0 : get(position).getBrochurePreviewImageRatio();
    }

    @Override
    public String getBrochureId(int position) {
        Brochure b = get(position);

        return b == null ? null : b.getBrochureId();
    }

    /**
     * Needs a brochure at this position with both validity dates set.
     */
    @Override
    public String getValidity(Context context, int position) {
        return get(position).getValidityText(context.getResources());
    }

    @Override
    public String getRetailerId(int position) {
        return get(position).getRetailerId();
    }

    @Override
    public String getRetailerName(int position) {
        Brochure b = get(position);

        return b != null ? b.getRetailerName() : "";
    }

    @Override
    public String getCity(int position) {
        return get(position).getCity();
    }

    @Override
    public String getDistance(int position) {
        return get(position).getPrettyDistance();
    }

    @Override
    public String getLat(final int position) {
        return get(position).getLat();
    }

    @Override
    public String getLng(final int position) {
        return get(position).getLng();
    }

}
