/*
 * Gson model for a configurable banner whose JSON keys map onto private fields, each with a getter
 * and a setter. Text, button label and target URL are per-language Translations, which
 * Translations.getText picks by locale, and the version-code filter is its own nested object.
 * Numeric fields are primitives, so a missing key leaves them at 0, while object and string fields
 * stay null.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomBanner implements Serializable {

    /**
     * Taken from "banner_id"; it is 0 when the key is absent, so 0 cannot be told apart from a
     * missing id.
     */
    @SerializedName("banner_id") private long id;
    @SerializedName("android_version_code") private VersionCodeFilter versionCodeFilter;
    @SerializedName("background_color") private String backgroundColor;
    @SerializedName("background_image") private String backgroundImage;
    /**
     * display_days and taps_to_hide are raw counts from the JSON; nothing in this class checks
     * their range or sign.
     */
    @SerializedName("display_days") private long displayDays;
    @SerializedName("taps_to_hide") private long tapsToHide;
    @SerializedName("button_text") private Translations buttonTranslation;
    /**
     * Held as Translations, so the URL can differ per language and is null for a language with no
     * entry.
     */
    @SerializedName("open_url") private Translations openUrl;
    @SerializedName("text") private Translations textTranslation;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public Translations getButtonTranslation() {
        return buttonTranslation;
    }

    public long getDisplayDays() {
        return displayDays;
    }

    public long getId() {
        return id;
    }

    public Translations getOpenUrl() {
        return openUrl;
    }

    public long getTapsToHide() {
        return tapsToHide;
    }

    public Translations getTextTranslation() {
        return textTranslation;
    }

    public VersionCodeFilter getVersionCodeFilter() {
        return versionCodeFilter;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setButtonTranslation(Translations buttonTranslation) {
        this.buttonTranslation = buttonTranslation;
    }

    public void setDisplayDays(long displayDays) {
        this.displayDays = displayDays;
    }

    public void setId(long mId) {
        this.id = mId;
    }

    public void setOpenUrl(Translations openUrl) {
        this.openUrl = openUrl;
    }

    public void setTapsToHide(long tapsToHide) {
        this.tapsToHide = tapsToHide;
    }

    public void setTextTranslation(Translations textTranslation) {
        this.textTranslation = textTranslation;
    }

    public void setVersionCodeFilter(VersionCodeFilter versionCodeFilter) {
        this.versionCodeFilter = versionCodeFilter;
    }
}
