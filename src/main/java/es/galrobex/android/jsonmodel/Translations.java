package es.galrobex.android.jsonmodel;

import java.io.Serializable;
import java.util.Locale;

import unnamed.eed;

public class Translations implements Serializable {

    @eed(a = "da")
    private String mDanish;

    @eed(a = "en")
    private String mEnglish;

    @eed(a = "nb")
    private String mNorwegian;

    @eed(a = "es")
    private String mSpanish;

    @eed(a = "sv")
    private String mSwedish;


    /**
     * Only the language code is used and the country is ignored. Basque, Catalan and Galician fall
     * back to Spanish, so "ca_ES" returns mSpanish. Any other language returns null, and so does a
     * missing translation.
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
