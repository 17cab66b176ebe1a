/*
 * Chooses localized URL path segments from the stored country code: 'se' selects Swedish and every
 * other code selects Spanish. The parsers and DeepLinkUriMatcherUtil build their splits and
 * regexes from these strings, so a change here alters both matching and parsing.
 */
package es.galrobex.android.presentation.deeplink;

import android.content.Context;

import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;

public class DeepLinkTranslations {

    public enum Language {
        SPANISH,
        SWEDISH
    }


    private static Language getLanguageFromCountry(Context context) {
        String country = CountryUtil.getCountryCode(context);
        // A switch on a null String throws NullPointerException, so CountryUtil has to return a
        // code.
        switch (country) {
            case "se":
                return Language.SWEDISH;
            default:
                return Language.SPANISH;
        }
    }

    public static String getStoresPath(Context context) {
        switch (getLanguageFromCountry(context)) {
            case SWEDISH:
                return "butiker";
            case SPANISH:
            default:
                return "filiales";
        }
    }

    public static String getOffersPath(Context context) {
        switch (getLanguageFromCountry(context)) {
            case SWEDISH:
                return "rabatt";
            case SPANISH:
            default:
                return "ofertas";
        }
    }

    public static String[] getRetailerSearchPaths(Context context) {
        switch (getLanguageFromCountry(context)) {
            case SWEDISH:
                // 'butiker' is also the Swedish stores path. The search regex requires
                // '/butiker/', while the map regexes require 'butiker-r-' or 'butiker-s-'.
                return new String[]{"butiker","katalog-r"};
            case SPANISH:
            default:
                return new String[]{"tiendas","catalogos-r"};
        }
    }
}
