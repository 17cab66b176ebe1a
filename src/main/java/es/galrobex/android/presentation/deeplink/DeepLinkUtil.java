/*
 * Holds the key prefix that DeepLinkRetailerSearch splits on to read campaign ids.
 */
package es.galrobex.android.presentation.deeplink;

public class DeepLinkUtil {

    public static final String PARAM_BRAZE_ID = "braze_id=";
}
