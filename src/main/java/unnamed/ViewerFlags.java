package unnamed;

/** Switches of the older viewer: banner/interstitial ads off, the pages preview off (both on by default). */
public final class ViewerFlags {
    public static boolean adsDisabled;
    public static boolean previewDisabled;

    private ViewerFlags() {
    }

    public static boolean isAdsDisabled() {
        return adsDisabled;
    }

    public static boolean isPreviewDisabled() {
        return previewDisabled;
    }
}
