/*
 * Holds one ticker entry, filled from JSON by parseJson. parseJson adds one TickerItemResult per
 * element of resultItems and derives the newest date and the unread count from them. writeToParcel
 * and the private Parcel constructor must keep the same field order. type, source and extraSource
 * are not parcelled, so they come back as "", null and null. compareTo sorts by lastDate ascending
 * and breaks ties by subject descending.
 */
package es.galrobex.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TickerItemCreator;

public class TickerItem implements Parcelable, Comparable {
    public static final Parcelable.Creator<TickerItem> CREATOR = new TickerItemCreator();
    public String id = "";
    public String subject = "";
    public String type = "";
    public String locality = "Madrid";
    public double latitude = 0.0;
    public double longitude = 0.0;
    public String zipCode;
    public ArrayList<TickerItemResult> results;
    /**
     * parseJson sets this to the number of elements in resultItems.
     */
    int resultCount = 1;
    /**
     * parseJson recomputes this as the number of results whose status is "UNREAD".
     */
    public int unreadCount = 1;
    /**
     * Holds the lexicographically greatest result date, or "0" when no result has one.
     */
    String lastDate = "";
    private Boolean favorite = Boolean.valueOf(false);
    public String deactivationLink = "";
    public String retailerLogoUrl = "";
    private String category = "";
    public int objectId = 0;
    public String shareUrl = "";
    public String shortDescription = "";
    /**
     * Tracking source of an add or remove; set by TickerService from its extras and not parcelled.
     */
    public String source;
    public String extraSource;

    /**
     * Public route to the private Parcel constructor for TickerItemCreator, which lives in another
     * package; the byte only makes the signature distinct.
     */
    public TickerItem(Parcel in, byte ignored) {
        this(in);
    }

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException if other is not a TickerItem.
        TickerItem o = (TickerItem) other;
        int result = this.lastDate.compareTo(o.lastDate);
        if (result == 0) {
            result = this.subject.compareTo(o.subject);
            // Subject order is reversed: with equal dates, "apple" against "banana" yields 1, so
            // "banana" sorts first.
            if (result < 0) {
                return 1;
            }
            if (result > 0) {
                return -1;
            }
        }
        return result;
    }

    public TickerItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.subject);
        dest.writeString(this.locality);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.zipCode);
        dest.writeInt(this.resultCount);
        dest.writeInt(this.unreadCount);
        dest.writeString(this.lastDate);
        dest.writeString(this.deactivationLink);
        dest.writeString(this.retailerLogoUrl);
        dest.writeString(this.category);
        dest.writeString(this.shareUrl);
        dest.writeString(this.shortDescription);
        // writeValue keeps a null favorite as null; it is read back with the Boolean class loader.
        dest.writeValue(this.favorite);
        dest.writeInt(this.objectId);
        dest.writeTypedList(this.results);
    }

    private TickerItem(Parcel in) {
        this.id = in.readString();
        this.subject = in.readString();
        this.locality = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.zipCode = in.readString();
        this.resultCount = in.readInt();
        this.unreadCount = in.readInt();
        this.lastDate = in.readString();
        this.deactivationLink = in.readString();
        this.retailerLogoUrl = in.readString();
        this.category = in.readString();
        this.shareUrl = in.readString();
        this.shortDescription = in.readString();
        this.favorite = ((Boolean) in.readValue(Boolean.class.getClassLoader()));
        this.objectId = in.readInt();
        // A fresh list is always created, so results is never null after a parcel round trip.
        this.results = new ArrayList();
        in.readTypedList(this.results, TickerItemResult.CREATOR);
    }

    /**
     * Creates the results list if needed and normalises input: null status or date becomes "", a
     * negative page becomes 0, and a null or literal "null" highlighting becomes "". id is stored
     * as given.
     */
    public final void addResult(String id, String status, int page, String date, String highlighting) {
        if (this.results == null) {
            this.results = new ArrayList();
        }
        TickerItemResult r = new TickerItemResult();
        r.id = id;
        r.status = (status == null ? "" : status);
        r.page = (page < 0 ? 0 : page);
        r.date = (date == null ? "" : date);
        // org.json's optString returns the text "null" for a JSON null, hence the literal check.
        r.highlighting = ((highlighting == null) || (highlighting.equals("null")) ? "" : highlighting);

        this.results.add(r);
    }

    /**
     * getJSONArray runs first, so a missing resultItems throws, is logged, and leaves every field
     * unchanged. Results are appended to any existing list, so calling this twice duplicates them.
     */
    public void parseJson(JSONObject json) {
        try {
            JSONArray resultItems = json.getJSONArray("resultItems");
            String lastDate = "";
            int unreadCount = 0;
            for (int x = 0; x < resultItems.length(); x++) {
                JSONObject jsonResult = resultItems.getJSONObject(x);
                // date and highlighting use optString, so a result missing either one gets "".
                addResult(jsonResult.optString("id"), jsonResult.optString("status"), jsonResult.optInt("page"), jsonResult.optString("date"), jsonResult.optString("highlighting"));
                // Dates are compared as strings, so the lexicographically greatest one wins.
                if (jsonResult.optString("date").compareTo(lastDate) > 0) {
                    lastDate = jsonResult.optString("date");
                }
                if (jsonResult.optString("status").equals("UNREAD")) {
                    unreadCount++;
                }
            }
            this.lastDate = (lastDate.length() == 0 ? "0" : lastDate);
            this.resultCount = resultItems.length();
            this.unreadCount = unreadCount;
            // optDouble returns NaN for a missing key.
            this.latitude = json.optDouble("lat");
            this.longitude = json.optDouble("lng");
            // optString returns "" for missing keys, overwriting defaults such as locality
            // "Madrid".
            this.zipCode = json.optString("zip");
            this.locality = json.optString("locality");
            this.subject = json.optString("subject");
            this.type = json.optString("type");
            this.deactivationLink = json.optString("deactivationLink");
            this.retailerLogoUrl = json.optString("retailerLargeLogoUrl");
            this.id = json.optString("id");
            this.objectId = json.optInt("objectId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
