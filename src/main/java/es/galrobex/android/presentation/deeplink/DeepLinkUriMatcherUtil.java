/*
 * Classifies a deep link by testing it against a fixed sequence of regular expressions and
 * returning the type of the first one that matches, or null when none match. String.matches
 * requires the whole link to match. The retailer-search, product, retailer-map and sector-map
 * patterns are rebuilt on every call from the country-dependent paths in DeepLinkTranslations, and
 * each pattern is logged when built.
 */
package es.galrobex.android.presentation.deeplink;

import android.content.Context;

import es.galrobex.android.presentation.utils.LogUtil;

public class DeepLinkUriMatcherUtil {

    public static DeepLinkManager.Type getDeepLinkType(Context context, String deepLink) {
        // The order settles overlaps. '{host}/ofertas/promo-leche-12' fits both the brochure
        // pattern and the product pattern, but it is returned as BROCHURE_VIEWER because that test
        // runs first.
        if (deepLink.matches(getBrochureViewerRegex())) {
            LogUtil.deepLink("Deep link type: BROCHURE_VIEW");
            return DeepLinkManager.Type.BROCHURE_VIEWER;
        } else if (deepLink.matches(getRetailerSearchRegex(context))) {
            LogUtil.deepLink("Deep link type: SEARCH_RETAILER");
            return DeepLinkManager.Type.SEARCH_RETAILER;
        } else if (deepLink.matches(getProductSearchRegex(context))) {
            LogUtil.deepLink("Deep link type: SEARCH_PRODUCT");
            return DeepLinkManager.Type.SEARCH_PRODUCT;
        } else if (deepLink.matches(getRetailerMapRegex(context))) {
            LogUtil.deepLink("Deep link type: RETAILER MAP");
            return DeepLinkManager.Type.RETAILER_MAP;
        } else if (deepLink.matches(getSectorMapRegex(context))) {
            LogUtil.deepLink("Deep link type: SECTOR MAP");
            return DeepLinkManager.Type.SECTOR_MAP;
        } else if (deepLink.matches(getLoyaltyCardsRegex())) {
            LogUtil.deepLink("Deep link type: LOYALTY CARDS");
            return DeepLinkManager.Type.LOYALTY_CARDS;
        } else if (deepLink.matches(getLoginRegex())) {
            LogUtil.deepLink("Deep link type: LOGIN_LOGIN");
            return DeepLinkManager.Type.LOGIN;
        } else if (deepLink.matches(getFavouritesRegex())) {
            LogUtil.deepLink("Deep link type: FAVOURITES");
            return DeepLinkManager.Type.FAVOURITES;
        } else if (deepLink.matches(getMallsRegex())) {
            LogUtil.deepLink("Deep link type: MALLS");
            return DeepLinkManager.Type.MALLS;
        }
        LogUtil.deepLink("Deep link type: FAILED - NO TYPE");
        return null;
    }

    private static String getBrochureViewerRegex() {
        // Accepts either an id path whose id begins with a digit, or a 'promo-…-digits' segment
        // anywhere in the link.
        String regex = "(.*brochure\\/view\\/id\\/[0-9].*|" +//{host}/brochure/view/id/{brochure_id}#{page_number}
                ".*\\/promo-.*-[0-9]+.*)";                   //{host}/promo-{product}-{id}
        LogUtil.deepLink("Deep link Regex: " + regex);
        return regex;
    }

    private static String getRetailerSearchRegex(Context context) {
        String[] searchPaths = DeepLinkTranslations.getRetailerSearchPaths(context);

        // The first form needs '/tiendas/' followed by a single segment without slashes, then
        // optionally a fragment or query tail. The second form needs '/catalogos-r' anywhere in
        // the link.
        String regex = "(.*\\/" + searchPaths[0] + "\\/[\\w| |+|-]*([#|?].*)?)|" +  // {host}/tiendas/{retailer}#{page_number}
                "(.*\\/" + searchPaths[1] + ".*)";                //{host}/catalogos-r/{retailer}
        LogUtil.deepLink("Deep link Regex: " + regex);
        return regex;
    }

    private static String getProductSearchRegex(Context context) {
        String regex = ".*\\/" + DeepLinkTranslations.getOffersPath(context) + "\\/.*"; // {host}/ofertas/{product}
        LogUtil.deepLink("Deep link Regex: " + regex);
        return regex;
    }

    private static String getRetailerMapRegex(Context context) {
        // Needs at least two path segments before 'filiales-r-{retailer}', as in
        // '{host}/madrid/centro/filiales-r-zara#2'. The retailer must consist of word characters.
        String regex = ".*\\/\\w+\\/.*\\/" + DeepLinkTranslations.getStoresPath(context) + "-r-\\w+([#|?].*)?"; //{host}/{location}/{place}/filiales-r-{retailer}#{page_number}
        LogUtil.deepLink("Deep link Regex: " + regex);
        return regex;
    }

    private static String getSectorMapRegex(Context context) {
        String regex = ".*\\/\\w+\\/.*\\/" + DeepLinkTranslations.getStoresPath(context) + "-s-\\w+([#|?].*)?"; // {host}/{location}/{place}/filiales-s-{sector}#{page_number}
        LogUtil.deepLink("Deep link Regex: " + regex);
        return regex;
    }

    private static String getLoyaltyCardsRegex() {
        // Matches 'loyalty_cards' after any slash, even with more text after it.
        String regex = ".*\\/loyalty_cards.*"; // {host}/loyalty_cards
        LogUtil.deepLink("Deep link Regex: " + regex);
        return regex;
    }

    private static String getLoginRegex() {
        // Has no trailing wildcard, so the link must end in '/login'; '{host}/login?x=1' does not
        // match.
        String regex = ".*\\/login"; // {host}/login
        LogUtil.deepLink("Deep link Regex: " + regex);
        return regex;
    }

    private static String getFavouritesRegex() {
        String regex = ".*\\/favourites.*"; // {host}/favourites
        LogUtil.deepLink("Deep link Regex: " + regex);
        return regex;
    }

    private static String getMallsRegex() {
        // Accepts both the Spanish and the Swedish mall segments, whatever the stored country is.
        String regex = ".*\\/(centros\\-comerciales|kopcentrum).*"; // {host}/centros-comerciales
        LogUtil.deepLink("Deep link Regex: " + regex);
        return regex;
    }
}
