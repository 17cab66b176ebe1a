// Stand-in for com.google.android.gms.appinvite.AppInvite (Google Play services App Invites): the
// API a GoogleApiClient adds, and AppInviteApi.getInvitation, which asks Play services for the
// invitation (and its deep link) that installed or opened the app. No device here has Play
// services' invitations, so the answer is always "no invitation" (status CANCELED).
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class AppInvite {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppInvite.API");

    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                boolean launchDeepLink) {
            return PendingResults.immediatePendingResult((AppInviteInvitationResult) new AppInviteInvitationResult() {
                @Override
                public Intent getInvitationIntent() {
                    return null;
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_CANCELED;
                }
            });
        }
    };

    private AppInvite() {
    }
}
