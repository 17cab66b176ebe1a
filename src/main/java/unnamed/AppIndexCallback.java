package unnamed;

import com.facebook.applinks.AppLinkData;

/**
 * The answer of the deferred link fetch: a link found becomes the pending link and is handled;
 * with none, the screen goes on to the favourites step.
 */
public class AppIndexCallback implements AppLinkData.CompletionHandler {
    private final DeepLinkHandler handler;

    public AppIndexCallback(DeepLinkHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        if (appLinkData != null) {
            DeepLinkHandler.pendingLink = appLinkData.getTargetUri().toString();
            handler.listener.handleDeepLink();
        } else {
            handler.listener.openFavourites();
        }
    }
}
