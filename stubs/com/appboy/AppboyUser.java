// Stand-in for the Braze (Appboy) SDK's com.appboy.AppboyUser: the profile fields and custom
// attributes are kept in memory only; nothing is sent.
package com.appboy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each setter returns false, and records nothing, while the SDK is disabled. */
public class AppboyUser {
    private final Appboy mAppboy;
    private final String mUserId;
    private final Map<String, Object> mAttributes = new HashMap<>();
    private final Map<String, List<String>> mAttributeArrays = new HashMap<>();

    AppboyUser(Appboy appboy, String userId) {
        mAppboy = appboy;
        mUserId = userId;
    }

    /** "" for the anonymous user. */
    public String getUserId() {
        return mUserId;
    }

    public boolean setFirstName(String firstName) {
        return put("first_name", firstName);
    }

    public boolean setEmail(String email) {
        return put("email", email);
    }

    public boolean setAvatarImageUrl(String avatarImageUrl) {
        return put("image_url", avatarImageUrl);
    }

    /**
     * Any non-null key is kept as given; Braze validates custom attribute keys and values before
     * recording them.
     */
    public boolean setCustomUserAttribute(String key, boolean value) {
        return put(key, value);
    }

    public boolean setCustomUserAttribute(String key, String value) {
        return put(key, value);
    }

    public synchronized boolean addToCustomAttributeArray(String key, String value) {
        if (mAppboy.isDisabled() || key == null || value == null) {
            return false;
        }
        List<String> values = mAttributeArrays.get(key);
        if (values == null) {
            values = new ArrayList<>();
            mAttributeArrays.put(key, values);
        }
        values.add(value);
        return true;
    }

    public synchronized boolean removeFromCustomAttributeArray(String key, String value) {
        if (mAppboy.isDisabled() || key == null || value == null) {
            return false;
        }
        List<String> values = mAttributeArrays.get(key);
        if (values != null) {
            while (values.remove(value)) {
                // removes every copy
            }
        }
        return true;
    }

    private synchronized boolean put(String key, Object value) {
        if (mAppboy.isDisabled() || key == null) {
            return false;
        }
        mAttributes.put(key, value);
        return true;
    }
}
