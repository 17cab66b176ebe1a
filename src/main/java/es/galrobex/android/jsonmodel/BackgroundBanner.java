/*
 * Gson-mapped background settings of a banner: the raw "background_size" string and per-language
 * image values held in a Translations object.
 */
package es.galrobex.android.jsonmodel;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class BackgroundBanner implements Serializable {
    @SerializedName("background_size")
    String mBackgroundSize;

    @SerializedName("image")
    Translations mImageTranslation;

    public String getBackgroundSize() {
        return mBackgroundSize;
    }

    public Translations getImageTranslation() {
        return mImageTranslation;
    }
}
