/*
 * Per-language text parsed from the "es", "en" and "sv" keys and returned for a locale according
 * to its language code.
 */
package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class Translations implements Serializable {

    @SerializedName("es") private String mSpanish;
    @SerializedName("en") private String mEnglish;
    @SerializedName("sv") private String mSwedish;

    public String getText(Locale locale) {
        // Catalan, Basque and Galician fall back to the Spanish text. Any other language gets
        // null, as does a listed language whose key was absent. locale must be non-null.
        switch(locale.getLanguage().toLowerCase()) {
            case "es":
            case "ca":
            case "eu":
            case "gl":
                return mSpanish;
            case "en":
                return mEnglish;
            case "sv":
                return mSwedish;
            default:
                return null;
        }
    }
}
