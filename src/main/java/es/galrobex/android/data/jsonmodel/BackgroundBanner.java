/*
 * Gson model for a banner background: the "image" key holds a per-language value read through
 * Translations, and "background_size" is kept as a raw string.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BackgroundBanner implements Serializable{

    @SerializedName("image") public Translations mImageTranslation;
    @SerializedName("background_size") public String mBackgroundSize;

    public Translations getImageTranslation() {
        return mImageTranslation;
    }

    public String getBackgroundSize() {
        return mBackgroundSize;
    }
}
