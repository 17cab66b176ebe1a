// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (Firebase Dynamic Links, a
// Google cloud service). Without the link server, only what the intent itself holds is used: when
// the intent's data is a dynamic link (host *.page.link, app.goo.gl or *.app.goo.gl), the task's
// result is a PendingDynamicLinkData whose getLink() is the link's "link" query parameter (the deep
// link of a long dynamic link) or, for a short link without one, the data Uri itself. For any other
// intent the task succeeds with a null result.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks() {
            };
        }
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null || !isDynamicLink(data)) {
            return Tasks.forResult(null);
        }
        String deepLink = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(new PendingDynamicLinkData(deepLink != null ? Uri.parse(deepLink) : data));
    }

    private static boolean isDynamicLink(Uri uri) {
        String host = uri.getHost();
        if (host == null) return false;
        host = host.toLowerCase(java.util.Locale.ROOT);
        return host.endsWith(".page.link") || host.equals("app.goo.gl") || host.endsWith(".app.goo.gl");
    }
}
