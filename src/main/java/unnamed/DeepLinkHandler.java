package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The old deep-link screen's link state: the pending link (static, shared by every instance until
 * handled), the screen and its listener. It is also the failure listener of the screen's
 * auto-managed Play services client; a failed connection only means there is no invitation link.
 */
public class DeepLinkHandler implements GoogleApiClient.OnConnectionFailedListener {
    public static String pendingLink;

    public BaseActivity activity;
    public DeepLinkListener listener;

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }
}
