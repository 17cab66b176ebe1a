/*
 * Gson-mapped favourite candidate with a local added/not-added flag. The flag starts as NON_ADDED
 * and changeState switches it. The flag decides which drawable getFavImageResource returns.
 */
package es.galrobex.android.jsonmodel;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import es.galrobex.android.R;

public class WelcomeFavourite implements Serializable {

    @SerializedName("name")
    private String mName;

    @SerializedName("profileImage")
    private String mImageUrl;

    @SerializedName("id")
    private String mId;

    private State mState = State.NON_ADDED;

    public WelcomeFavourite() {
    }

    public WelcomeFavourite(String id, String name, String imageUrl) {
        mId = id;
        mName = name;
        mImageUrl = imageUrl;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getId() {
        return mId;
    }

    public boolean isAdded() {
        return mState == State.ADDED;
    }

    /**
     * Toggles between the two states, so an added item becomes non-added and the reverse; two
     * calls restore the first state and, with it, the icon.
     */
    public void changeState() {
        mState = isAdded() ? State.NON_ADDED : State.ADDED;
    }

    public int getFavImageResource() {
        return isAdded() ? R.drawable.icon_favorite_on : R.drawable.icon_favorite_off;
    }

    enum State {
        ADDED, NON_ADDED
    }
}
