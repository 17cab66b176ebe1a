/*
 * Parses one inbox message from a JSON object into fields that can only be read, or first fetches
 * that object from a url with WebHelper.getHttpJson and then parses it. Only the title, read from
 * the "text" key, is required: it uses getString, so a missing title raises JSONException, which
 * the constructor rethrows as HttpException with code 0. Every other key is read with an opt
 * method, so a missing id, url, action or date becomes "", a missing page becomes 0, and a missing
 * read flag becomes false.
 */
package es.galrobex.android.domain.entities;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.exceptions.HttpException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxEntry implements Serializable {

    /**
     * Constants
     */
    private static final long serialVersionUID = -7461972337884820586L;

    /**
     * The simple class name, "InboxEntry".
     */
    public static final String TAG = InboxEntry.class.getSimpleName();

    /**
     * GA constants
     */
    public static final String TRAFFIC_SOURCE_INBOX = "Inbox";

    /**
     * JSONObjectKeys
     */
    public static final String ENTRY_ID = "id";
    public static final String ENTRY_CAMPAIGN_ID = "campaignTaskId";
    public static final String ENTRY_TITLE = "text";
    public static final String ENTRY_ICON_URL = "thumbnail";
    public static final String ENTRY_ICON_SIZE = "thumbnailSize";
    public static final String ENTRY_SENT_DATE = "sentDate";
    public static final String ENTRY_IMAGE_URL = "image";
    public static final String ENTRY_IMAGE_SIZE = "imageSize";
    public static final String ENTRY_ACTION = "action";
    public static final String ENTRY_SEARCH_STRING = "searchString";
    public static final String ENTRY_BROCHURE_ID = "brochureId";
    public static final String ENTRY_PAGE = "page";
    public static final String ENTRY_READ = "read";


    /**
     * ID of the entry
     */
    private String mEntryId;

    /**
     * Campaign
     */
    private String mCampaignId;

    /**
     * Title of the entry
     */
    private String mTitle;

    /**
     * URL of the thumbnail
     */
    private String mIconUrl, mIconSize;

    /**
     * URL of the image
     */
    private String mImageUrl, mImageSize;

    /**
     * Action that this entry will do
     */
    private String mAction;

    /**
     * Searchstring in case the action was "search"
     */
    private String mSearchString;

    /**
     * Read
     */
    private boolean mIsRead;

    /**
     * PageNr in case the action was to open a brochure
     */
    private int mPage;

    /**
     * Id of the brochure
     */
    private String mBrochureId;

    /**
     * Sent date
     */
    private String mSentDateString;

    /**
     * Contructor
     *
     * @param url
     * @throws HttpException
     */
    public InboxEntry(String url) throws HttpException {
        // Chains into the JSON constructor, so both paths apply the same defaults; an exception
        // from the fetch leaves before any parsing starts.
        this(WebHelper.getHttpJson(url));
    }

    public String getAction() {
        return mAction;
    }

    public String getBrochureId() {
        return mBrochureId;
    }

    /**
     * 0 when the JSON had no "page" key, so a missing page cannot be told apart from an explicit
     * page 0.
     */
    public int getBrochurePage() {
        return mPage;
    }

    public String getCampaignId() {
        return mCampaignId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getId() {
        return mEntryId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getSearchString() {
        return mSearchString;
    }

    /**
     * Returned as the raw "sentDate" string; no date parsing happens here.
     */
    public String getSentDateString() {
        return mSentDateString;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * false when "read" is absent, so entries without the flag count as unread.
     */
    public boolean isReadEntry() {
        return mIsRead;
    }

    /**
     * Contructor
     *
     * @param jsonObject
     * @throws HttpException
     */
    public InboxEntry(JSONObject jsonObject) throws HttpException {
        try {
            this.mEntryId = jsonObject.optString(ENTRY_ID);
            this.mCampaignId = jsonObject.optString(ENTRY_CAMPAIGN_ID);
            // The only required key. If it is missing, the exception propagates, so no entry is
            // produced even though the two ids above were already read.
            this.mTitle = jsonObject.getString(ENTRY_TITLE);
            this.mIconUrl = jsonObject.optString(ENTRY_ICON_URL);
            this.mIconSize = jsonObject.optString(ENTRY_ICON_SIZE);
            this.mImageUrl = jsonObject.optString(ENTRY_IMAGE_URL);
            this.mImageSize = jsonObject.optString(ENTRY_IMAGE_SIZE);
            this.mAction = jsonObject.optString(ENTRY_ACTION);
            this.mSearchString = jsonObject.optString(ENTRY_SEARCH_STRING);
            this.mIsRead = jsonObject.optBoolean(ENTRY_READ);
            this.mPage = jsonObject.optInt(ENTRY_PAGE);
            this.mBrochureId = jsonObject.optString(ENTRY_BROCHURE_ID);
            this.mSentDateString = jsonObject.optString(ENTRY_SENT_DATE);
        } catch (JSONException e) {
            throw new HttpException(e, 0, "JSONException");
        }
    }
}
