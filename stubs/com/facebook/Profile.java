// Stand-in for the Facebook SDK's com.facebook.Profile. The device's Facebook account, which sign-in
// answers with, carries no Graph profile (user id, picture), so there is never a current profile.
package com.facebook;

import android.net.Uri;

public final class Profile {
    private final String mId;

    private Profile(String id) {
        mId = id;
    }

    /** The signed-in user's profile: always null here. */
    public static Profile getCurrentProfile() {
        return null;
    }

    public String getId() {
        return mId;
    }

    /** No picture is served for a profile. */
    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
