/*
 * Plain mutable bean for a favourite brochure: id, cover URL, retailer name, start and end dates,
 * status, distance, coordinates and page. Each has a getter and a setter, with no checks or
 * conversion.
 */
package es.galrobex.android.domain.entities;

public class FavouriteBrochure {

    /**
     * Dates and distance are stored as text exactly as set; nothing here parses or formats them.
     * All of these fields are null until set.
     */
    private String
            mId,
            mCoverUrl,
            mRetailerName,
            mDateFrom,
            mDateUntil,
            mStatus,
            mDistance;
    /**
     * Default to 0.0 until set, so an unset position reads as latitude 0.0 and longitude 0.0.
     */
    private double
            mLatitude,
            mLongitude;
    /**
     * Defaults to 0 until setPage is called.
     */
    private int
            mPage;



    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getDateFrom() {
        return mDateFrom;
    }

    public String getDateUntil() {
        return mDateUntil;
    }

    public String getDistance() {
        return mDistance;
    }

    public String getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getPage() {
        return mPage;
    }

    public String getRetailerName() {
        return mRetailerName;
    }

    public String getStatus() {
        return mStatus;
    }



    public void setCoverUrl(String coverUrl) {
        this.mCoverUrl = coverUrl;
    }

    public void setDateFrom(String dateFrom) {
        this.mDateFrom = dateFrom;
    }

    public void setDateUntil(String dateUntil) {
        this.mDateUntil = dateUntil;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public void setRetailerName(String retailerName) {
        this.mRetailerName = retailerName;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }


}
