// Stand-in for com.google.android.gms.appinvite.AppInviteReferral (Google Play services App
// Invites): reads the deep link that Play services put into an invitation's Intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
    private AppInviteReferral() {
    }

    public static String getDeepLink(Intent referralIntent) {
        android.net.Uri link = referralIntent == null ? null
                : (android.net.Uri) referralIntent.getParcelableExtra("com.google.android.gms.appinvite.DEEP_LINK_URL");
        return link == null ? null : link.toString();
    }
}
