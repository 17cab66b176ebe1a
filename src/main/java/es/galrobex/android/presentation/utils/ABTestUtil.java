/*
 * Names the key for the banner A/B test variant and the matching user property.
 */
package es.galrobex.android.presentation.utils;

public class ABTestUtil {

    public static final String BANNER_VERSION = "banner_version";
    public static final String USER_PROPERTY_BANNER = "ab_test_banner";
}
