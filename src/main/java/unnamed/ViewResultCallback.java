package unnamed;

import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.ResultCallback;

/** The answer of the invitation lookup: a link found becomes the pending link and is handled. */
public class ViewResultCallback implements ResultCallback<AppInviteInvitationResult> {
    private final DeepLinkHandler handler;

    public ViewResultCallback(DeepLinkHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(AppInviteInvitationResult result) {
        if (result.getStatus().isSuccess()) {
            DeepLinkHandler.pendingLink = AppInviteReferral.getDeepLink(result.getInvitationIntent());
            handler.listener.handleDeepLink();
        }
    }
}
