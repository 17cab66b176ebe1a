package unnamed;

/** The old deep-link screen as its link lookups see it: handle the pending link, open the favourites step, or report a failed link. */
public interface DeepLinkListener {
    void handleDeepLink();

    void openFavourites();

    void onDeepLinkFailed();
}
