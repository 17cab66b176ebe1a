/*
 * Gson-mapped set of texts in five languages, resolved by a locale's language code.
 */
package es.galrobex.android.jsonmodel;

import java.io.Serializable;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

public class Translations implements Serializable {

    @SerializedName("da")
    private String mDanish;

    @SerializedName("en")
    private String mEnglish;

    @SerializedName("nb")
    private String mNorwegian;

    @SerializedName("es")
    private String mSpanish;

    @SerializedName("sv")
    private String mSwedish;


    /**
     * Lower-cases the language code and picks a field. Spanish also serves eu, ca and gl, so a
     * Galician locale gets the "es" text. Any other language, such as French, returns null, and so
     * does a language whose field is missing from the JSON.
     */
    public String getText(Locale locale) {
        switch (locale.getLanguage().toLowerCase()) {
            case "en":
                return mEnglish;
            case "es":
            case "eu":
            case "ca":
            case "gl":
                return mSpanish;
            case "sv":
                return mSwedish;
            case "da":
                return mDanish;
            case "nb":
                return mNorwegian;
            default:
                return null;
        }
    }
}
