package es.galrobex.android.jsonmodel;

import java.io.Serializable;

import es.galrobex.android.R;
import unnamed.eed;

public class WelcomeFavourite implements Serializable {

    @eed(a = "name")
    private String mName;

    @eed(a = "profileImage")
    private String mImageUrl;

    @eed(a = "id")
    private String mId;

    /**
     * This field has no JSON key. Every instance starts NON_ADDED, and only changeState alters it.
     */
    private State mState = State.NON_ADDED;

    public WelcomeFavourite() {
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
     * Toggles the state, so two calls restore it.
     */
    public void changeState() {
        mState = isAdded() ? State.NON_ADDED : State.ADDED;
    }

    /**
     * The icon follows the current state: on when added, off otherwise.
     */
    public int getFavImageResource() {
        return isAdded() ? R.drawable.icon_favorite_on : R.drawable.icon_favorite_off;
    }

    enum State {
        ADDED, NON_ADDED
    }
}
