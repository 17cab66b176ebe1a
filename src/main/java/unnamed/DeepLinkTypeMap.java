package unnamed;

import es.galrobex.android.presentation.deeplink.DeepLinkManager;

/**
 * The old deep-link screen's switch over the link types (what javac makes of a switch on an enum):
 * the case number of each type's ordinal, 0 for the types it does not handle.
 */
public final class DeepLinkTypeMap {
    public static final int[] CASES = new int[DeepLinkManager.Type.values().length];

    static {
        CASES[DeepLinkManager.Type.SEARCH_PRODUCT.ordinal()] = 1;
        CASES[DeepLinkManager.Type.SEARCH_RETAILER.ordinal()] = 2;
        CASES[DeepLinkManager.Type.RETAILER_MAP.ordinal()] = 3;
        CASES[DeepLinkManager.Type.SECTOR_MAP.ordinal()] = 4;
        CASES[DeepLinkManager.Type.LOYALTY_CARDS.ordinal()] = 5;
    }

    private DeepLinkTypeMap() {
    }
}
