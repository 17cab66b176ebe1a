/*
 * Mutable holder for one entry's status, date, URL, retailer name, brochure id and page number,
 * filled only through setters without validation; until set, the strings are null and the page is
 * 0.
 */
package es.galrobex.android.domain.entities;

public class TickerDetailsItem {
    private String mStatus;
    private String mDate;
    private String mUrl;
    private String mRetailerName;
    private String mBrochureId;
    private int mPage;

    public String getBrochureId() {
        return mBrochureId;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Stays 0 until setPage is called, and any int is accepted.
     */
    public int getPage() {
        return mPage;
    }

    public String getRetailerName() {
        return mRetailerName;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setBrochureId(String mBrochureId) {
        this.mBrochureId = mBrochureId;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    public void setRetailerName(String mRetailerName) {
        this.mRetailerName = mRetailerName;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}
