package unnamed;

import android.content.Context;

import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;

/** Questions about the user's country, answered from the stored country (CountryUtil). */
public final class CountryCodes {
    private CountryCodes() {
    }

    /** Whether the user's country is the app's home country, Spain. */
    public static boolean isDefaultCountry(Context context) {
        return CountryUtil.SPAIN_CODE.equals(CountryUtil.getCountryCode(context));
    }

    /** Whether the code names one of the app's countries. */
    public static boolean isKnown(String countryCode) {
        for (CountryUtil.COUNTRY country : CountryUtil.COUNTRY.values()) {
            if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a push's country code is the user's country (or its equivalent). */
    public static boolean isSupportedCountry(Context context, String countryCode) {
        return CountryUtil.isEquivalentCountryCode(CountryUtil.getCountryCode(context), countryCode);
    }

    /** Whether the user's country is one of the countries the app serves. */
    public static boolean isSupportedCountry(Context context) {
        return isKnown(CountryUtil.getCountryCode(context));
    }
}
