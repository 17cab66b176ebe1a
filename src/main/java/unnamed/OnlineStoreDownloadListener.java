/*
 * On a reported download, hides the spinner, opens the URL with an ACTION_VIEW intent so another
 * app handles it, and finishes the activity. The user agent, disposition, MIME type and length are
 * not consulted.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import es.galrobex.android.ui.activities.OnlineStoreActivity;

/** Hands a download of the online store to an outside viewer and closes the screen. */
public class OnlineStoreDownloadListener implements DownloadListener {
    private final OnlineStoreActivity activity;

    public OnlineStoreDownloadListener(OnlineStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        OnlineStoreActivity.hideLoading(activity);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        activity.finish();
    }
}
