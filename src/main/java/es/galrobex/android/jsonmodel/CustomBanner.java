/*
 * Gson-mapped banner definition whose text, button label, link and background image each come as a
 * Translations object. Callers resolve those objects per language. Only hasBackgroundImage does
 * its own lookup, and it uses the device's default locale.
 */
package es.galrobex.android.jsonmodel;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

public class CustomBanner implements Serializable {

    @SerializedName("banner_id")
    private String mId;
    @SerializedName("background")
    private BackgroundBanner mBackgroundBanner;
    @SerializedName("icon")
    private String mIconUrl;
    @SerializedName("text")
    private Translations mTextTranslation;
    @SerializedName("button_text")
    private Translations mButtonTranslation;
    @SerializedName("open_url")
    private Translations mOpenUrl;
    @SerializedName("display_days")
    private long mDisplayDays;

    public String getId() {
        return mId;
    }

    public long getDisplayDays() {
        return mDisplayDays;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public Translations getButtonTranslation() {
        return mButtonTranslation;
    }

    public Translations getTextTranslation() {
        return mTextTranslation;
    }

    public Translations getOpenUrl() {
        return mOpenUrl;
    }

    public BackgroundBanner getBackgroundBanner() {
        return mBackgroundBanner;
    }

    /**
     * Returns true only when the default locale maps to a non-empty image value. A language that
     * Translations does not handle yields null, which gives false. Both the background and its
     * image translation are dereferenced, so both must be present.
     */
    public boolean hasBackgroundImage() {
        return !TextUtils.isEmpty(mBackgroundBanner.getImageTranslation().getText(Locale.getDefault()));
    }
}
